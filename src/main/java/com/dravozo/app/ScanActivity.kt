/*
 * Takes one face photo and hands its measurements to the result screen. Every source ends in
 * onPhotoChosen: the studio camera returns a file path, its result code 2 falls back to the
 * phone's camera app writing into a cache file, and the gallery returns a content Uri. The photo
 * is decoded, shown and passed to faceScan.analyze, whose callback either opens ResultActivity or
 * shows a failure line.
 */
package com.dravozo.app

import android.content.Context
import android.content.Intent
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
import java.io.File

/**
 * Face Scan: a photo (studio camera or gallery) -> face contour -> [FaceShapeAnalyzer] ->
 * [ResultActivity]. This screen stays below the result, so its "Again" comes back here.
 */
class ScanActivity : AppCompatActivity() {

    private lateinit var imgPhoto: ImageView
    private lateinit var tvStatus: TextView

    /**
     * Read from the intent in onCreate and passed on to the result screen; men is the default.
     */
    private var gender = "men"
    /**
     * Created with the activity and closed in onDestroy.
     */
    private val faceScan = FaceScan(this)
    /**
     * Set just before the phone camera app is launched, so the result callback knows which file to
     * check; cleared after every result.
     */
    private var pendingCaptureFile: File? = null

    private val pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPhotoChosen(uri)
    }

    private val captureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pendingCaptureFile
        // Besides ok, the file must exist and be non-empty before it is used.
        if (ok && f != null && f.exists() && f.length() > 0) onPhotoChosen(Uri.fromFile(f))
        pendingCaptureFile = null
    }

    /** The studio camera: RESULT_OK with photo_path, or result code 2 for the phone's camera app. */
    private val studioCameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A missing or empty file is ignored silently, as is a cancelled camera.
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
        faceScan.close()
        super.onDestroy()
    }

    private fun launchTakePictureFallback() {
        // A timestamped name under cacheDir/captures keeps each shot separate; mkdirs has no
        // effect when the folder already exists.
        val f = File(File(cacheDir, "captures").apply { mkdirs() }, "scan_${System.currentTimeMillis()}.jpg")
        pendingCaptureFile = f
        // The camera app writes through a content Uri; FileProvider.getUriForFile needs this
        // authority to match a provider that covers the captures folder.
        captureLauncher.launch(FileProvider.getUriForFile(this, "com.dravozo.app.fileprovider", f))
    }

    private fun onPhotoChosen(uri: Uri) {
        // A null bitmap means the photo could not be read, and the screen is left as it was.
        val bmp = faceScan.decodeBitmap(uri, maxEdge = 2048)
        if (bmp == null) {
            Toast.makeText(this, "Could not read that photo — try another one", Toast.LENGTH_LONG).show()
            return
        }
        imgPhoto.setImageBitmap(bmp)
        imgPhoto.visibility = View.VISIBLE
        tvStatus.text = "🔍 Finding your face…"
        // A null analysis counts as no face found.
        faceScan.analyze(bmp) { if (it == null) onScanFailed() else onShapeReady(it) }
    }

    private fun onShapeReady(a: FaceShapeAnalyzer.Analysis) {
        // Keeps the latest shape under last_shape in facestyle_prefs, overwriting the previous
        // one.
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
}
