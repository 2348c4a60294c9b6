package com.dravozo.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

/**
 * A photo's face shape as SalonActivity reads it, for the Face Scan and AI Cam screens: a bounded
 * decode with the EXIF rotation applied, then the FACE contour of the largest face through
 * FaceShapeAnalyzer.
 */
internal class FaceScan(private val context: Context) {
    private var detector: FaceDetector? = null

    /** Bounded decode (long edge at most [maxEdge]) with the EXIF rotation applied. */
    fun decodeBitmap(uri: Uri, maxEdge: Int): Bitmap? = try {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxEdge) sample *= 2
        val bmp = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        val degrees = resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        if (bmp == null || degrees == 0) bmp
        else Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
    } catch (e: Exception) {
        null
    }

    /** The analysis of the largest face's contour, or null (to [done]) when no face is found. */
    fun analyze(bmp: Bitmap, done: (FaceShapeAnalyzer.Analysis?) -> Unit) {
        val det = detector ?: FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.15f)
                .build()
        ).also { detector = it }

        det.process(InputImage.fromBitmap(bmp, 0))
            .addOnSuccessListener { faces ->
                val face = faces.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
                val contour = face?.getContour(FaceContour.FACE)?.points
                done(if (contour.isNullOrEmpty()) null else FaceShapeAnalyzer.analyze(contour))
            }
            .addOnFailureListener { done(null) }
    }

    fun close() {
        detector?.close()
    }
}
