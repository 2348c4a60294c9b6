package com.dravozo.app

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File

/** Decodes a cached photo off the main thread, then sets it on the view on the UI thread. */
internal class AiCamLoadCachedPhoto(
    private val file: File,
    private val activity: AiCamActivity,
    private val view: ImageView,
    private val styleId: String,
) : () -> Unit {

    override fun invoke() {
        // Decode a small sample, at most about 352px wide.
        val bmp = try {
            // The first pass reads only the size and allocates no pixels.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            var sample = 1
            // Powers of two until the width is at most 352, e.g. 1500px: 1500/4 = 375 is too wide,
            // so sample 8 gives about 187px.
            while (opts.outWidth / sample > 352) sample *= 2
            BitmapFactory.decodeFile(file.absolutePath,
                BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (_: Exception) {
            // An unreadable file yields null, and the view keeps whatever it shows.
            null
        }
        if (bmp != null) activity.runOnUiThread {
            // The view may have been rebound to another hairstyle while we decoded.
            if (view.tag == "photo:$styleId") view.setImageBitmap(bmp)
        }
    }
}
