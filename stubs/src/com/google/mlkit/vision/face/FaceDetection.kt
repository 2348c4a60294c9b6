// Stand-in for ML Kit face detection, which can't be had here. It works from the picture
// itself: the face is the region whose colour differs from the image's corner colour, and its
// FACE contour is 36 points of that region's outline, one per 10 degrees around its centre.
// A picture of one colour, or a region narrower than the minimum face size, has no face.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) {

    private var closed = false

    fun process(image: InputImage): Task<List<Face>> {
        if (closed) return Tasks.forException(IllegalStateException("FaceDetector is closed"))
        // This finds at most one face and returns an already completed task, while ML Kit may find
        // several faces and finishes asynchronously.
        return Tasks.forResult(listOfNotNull(detect(image)))
    }

    fun close() {
        closed = true
    }

    /**
     * Rotation is ignored here, while ML Kit reads the image as turned by rotationDegrees.
     */
    private fun detect(image: InputImage): Face? {
        val bmp = image.bitmap
        val w = bmp.width
        val h = bmp.height
        val px = IntArray(w * h)
        bmp.getPixels(px, 0, w, 0, 0, w, h)
        val bg = px[0]
        fun inFace(x: Int, y: Int): Boolean {
            val c = px[y * w + x]
            val d = abs((c shr 16 and 0xFF) - (bg shr 16 and 0xFF)) +
                abs((c shr 8 and 0xFF) - (bg shr 8 and 0xFF)) + abs((c and 0xFF) - (bg and 0xFF))
            return d > 60
        }
        var minX = w; var maxX = -1; var minY = h; var maxY = -1
        var sumX = 0L; var sumY = 0L; var n = 0L
        for (y in 0 until h) for (x in 0 until w) if (inFace(x, y)) {
            if (x < minX) minX = x
            if (x > maxX) maxX = x
            if (y < minY) minY = y
            if (y > maxY) maxY = y
            sumX += x; sumY += y; n++
        }
        if (n == 0L || maxX - minX + 1 < options.minFaceSize * w) return null
        val cx = sumX.toFloat() / n
        val cy = sumY.toFloat() / n
        val reach = max(w, h).toFloat()
        val outline = (0 until 36).map { i ->
            val a = Math.toRadians(i * 10.0 - 90.0)
            val dx = cos(a).toFloat()
            val dy = sin(a).toFloat()
            // The farthest region pixel along this ray from the centre.
            var last = PointF(cx, cy)
            var r = 0f
            while (r <= reach) {
                val x = (cx + dx * r).toInt()
                val y = (cy + dy * r).toInt()
                if (x !in 0 until w || y !in 0 until h) break
                if (inFace(x, y)) last = PointF(x.toFloat(), y.toFloat())
                r += 1f
            }
            last
        }
        return Face(Rect(minX, minY, maxX + 1, maxY + 1), outline)
    }
}
