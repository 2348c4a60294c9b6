package com.dravozo.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

import java.io.File

/** Downscale a cached photo and paint it into the view (if still showing this style). */
internal class CachedPhotoLoader(
    private val file: File,
    private val activity: SalonActivity,
    private val view: ImageView,
    private val styleId: String,
) : () -> Unit {
    override fun invoke() = load()
    fun load() {
        val bmp: Bitmap? = try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            var sample = 1
            // The sample doubles until the decoded width is at most 352. A 1600-wide photo gives
            // 800, then 400, then 200, so sample is 8. If the bounds decode fails, outWidth is
            // negative and sample stays 1.
            while (bounds.outWidth / sample > 352) sample *= 2
            BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (_: Exception) { null }
        if (bmp != null) {
            // Decoding may run off the main thread, but setImageBitmap must run on it.
            activity.runOnUiThread {
                // Only paint if the view still represents this same style.
                if (view.tag == "photo:$styleId") view.setImageBitmap(bmp)
            }
        }
    }
}
