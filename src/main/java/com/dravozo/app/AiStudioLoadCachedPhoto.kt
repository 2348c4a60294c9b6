package com.dravozo.app

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File

/** Decodes a cached photo off the main thread, then sets it on the view on the UI thread. */
internal class AiStudioLoadCachedPhoto(
    private val file: File,
    private val activity: AiStudioActivity,
    private val view: ImageView,
    private val styleId: String,
) : () -> Unit {

    override fun invoke() {
        // Decode a small sample, at most about 352px wide.
        val bmp = try {
            // Bounds only: this pass fills in outWidth but returns no bitmap.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            var sample = 1
            // Each doubling halves the width; for example, 800px gives sample 4, about 200px.
            while (opts.outWidth / sample > 352) sample *= 2
            BitmapFactory.decodeFile(file.absolutePath,
                BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (_: Exception) {
            // A decode failure leaves the card untouched instead of crashing the worker.
            null
        }
        // The tag check runs on the UI thread, so a recycled view never gets another style's
        // photo.
        if (bmp != null) activity.runOnUiThread {
            // The view may have been rebound to another hairstyle while we decoded.
            if (view.tag == "photo:$styleId") view.setImageBitmap(bmp)
        }
    }
}
