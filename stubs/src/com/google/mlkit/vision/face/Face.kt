// Stand-in for ML Kit's detected face: its bounding box and FACE contour.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect

class Face internal constructor(val boundingBox: Rect, private val faceOutline: List<PointF>) {
    /**
     * Every contour type other than FACE gives null here, unlike ML Kit.
     */
    fun getContour(contourType: Int): FaceContour? =
        if (contourType == FaceContour.FACE) FaceContour(contourType, faceOutline) else null
}

class FaceContour internal constructor(val faceContourType: Int, val points: List<PointF>) {
    companion object {
        const val FACE = 1
    }
}
