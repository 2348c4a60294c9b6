package com.dravozo.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.File

/**
 * Face Scan: a photo (studio camera or gallery) -> face contour -> [FaceShapeAnalyzer] ->
 * [ResultActivity]. This screen stays below the result, so its "Again" comes back here.
 */
class ScanActivity : AppCompatActivity() {

    private lateinit var imgPhoto: ImageView
    private lateinit var tvStatus: TextView

    private var gender = "men"
    private var detector: FaceDetector? = null
    private var pendingCaptureFile: File? = null

    private val pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPhotoChosen(uri)
    }

    private val captureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pendingCaptureFile
        if (ok && f != null && f.exists() && f.length() > 0) onPhotoChosen(Uri.fromFile(f))
        pendingCaptureFile = null
    }

    /** The studio camera: RESULT_OK with photo_path, or result code 2 for the phone's camera app. */
    private val studioCameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val f = result.data?.getStringExtra("photo_path")?.let { File(it) }
            if (f != null && f.exists() && f.length() > 0) onPhotoChosen(Uri.fromFile(f))
        } else if (result.resultCode == 2) {
            launchTakePictureFallback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_NONE)

        gender = intent.getStringExtra("gender") ?: "men"
        imgPhoto = findViewById(R.id.imgScanPhoto)
        tvStatus = findViewById(R.id.tvScanStatus)
        findViewById<Button>(R.id.btnScanCamera).setOnClickListener {
            studioCameraLauncher.launch(Intent(this, StudioCameraActivity::class.java))
        }
        findViewById<Button>(R.id.btnScanPick).setOnClickListener { pickLauncher.launch("image/*") }
    }

    override fun onDestroy() {
        detector?.close()
        super.onDestroy()
    }

    private fun launchTakePictureFallback() {
        val f = File(File(cacheDir, "captures").apply { mkdirs() }, "scan_${System.currentTimeMillis()}.jpg")
        pendingCaptureFile = f
        captureLauncher.launch(FileProvider.getUriForFile(this, "com.dravozo.app.fileprovider", f))
    }

    private fun onPhotoChosen(uri: Uri) {
        val bmp = decodeBitmap(uri, maxEdge = 2048)
        if (bmp == null) {
            Toast.makeText(this, "Could not read that photo — try another one", Toast.LENGTH_LONG).show()
            return
        }
        imgPhoto.setImageBitmap(bmp)
        imgPhoto.visibility = View.VISIBLE
        tvStatus.text = "🔍 Finding your face…"
        analyzePhoto(bmp)
    }

    /** Face contour of the largest face, as SalonActivity.analyzePhoto reads it. */
    private fun analyzePhoto(bmp: Bitmap) {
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
                val analysis = if (contour.isNullOrEmpty()) null else FaceShapeAnalyzer.analyze(contour)
                if (analysis == null) onScanFailed() else onShapeReady(analysis)
            }
            .addOnFailureListener { onScanFailed() }
    }

    private fun onShapeReady(a: FaceShapeAnalyzer.Analysis) {
        getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            .edit().putString("last_shape", a.shape).apply()
        tvStatus.text = "Your face shape: ${a.shape}"
        // ResultActivity's EXTRA_* keys. This screen is not finished, so "Again" returns here.
        startActivity(Intent(this, ResultActivity::class.java).apply {
            putExtra(ResultActivity.EXTRA_GENDER, gender)
            putExtra(ResultActivity.EXTRA_SHAPE, a.shape)
            putExtra(ResultActivity.EXTRA_HEADLINE, a.headline)
            putExtra(ResultActivity.EXTRA_LENGTH_WIDTH, a.lengthWidth)
            putExtra(ResultActivity.EXTRA_FOREHEAD, a.foreheadPct)
            putExtra(ResultActivity.EXTRA_CHEEK, a.cheekPct)
            putExtra(ResultActivity.EXTRA_JAW, a.jawPct)
            putExtra(ResultActivity.EXTRA_CHIN, a.chinPct)
        })
    }

    private fun onScanFailed() {
        tvStatus.text = "No clear face found — retake a front-facing photo in good light."
    }

    /** Bounded decode (long edge at most [maxEdge]) with the EXIF rotation applied. */
    private fun decodeBitmap(uri: Uri, maxEdge: Int): Bitmap? = try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxEdge) sample *= 2
        val bmp = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        val degrees = contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        if (bmp == null || degrees == 0) bmp
        else Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
    } catch (e: Exception) {
        null
    }
}
