package com.dravozo.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.concurrent.thread

/**
 * Library Auto Try: the slides of one gender's library styles (short, then long), shown one at a
 * time for the chosen timer.
 */
class LibraryAutoTryActivity : AppCompatActivity() {

    private lateinit var timerRow: LinearLayout
    private var timerSeconds = 10

    private lateinit var slides: List<LibraryAutoTry.Slide>
    private var index = 0
    private var photoUri: Uri? = null
    private var tried = 0
    /** Bumped by Start and Stop, so a reply or timer of an earlier run is dropped. */
    private var runId = 0
    private var running = false
    private val main = Handler(Looper.getMainLooper())
    private lateinit var imgResult: ImageView
    private lateinit var tvCount: TextView
    private lateinit var btnStart: Button

    private val pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) setPhoto(uri)
    }
    private var pendingCaptureFile: File? = null
    private val captureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pendingCaptureFile
        if (ok && f != null && f.exists() && f.length() > 0L) setPhoto(Uri.fromFile(f))
        pendingCaptureFile = null
    }
    /** The studio camera returns "photo_path"; result code 2 falls back to the phone's camera app. */
    private val studioCameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                val f = result.data?.getStringExtra("photo_path")?.let { File(it) }
                if (f != null && f.exists() && f.length() > 0L) setPhoto(Uri.fromFile(f))
            }
            2 -> {
                val f = File(File(cacheDir, "captures").apply { mkdirs() }, "auto_try_${System.currentTimeMillis()}.jpg")
                pendingCaptureFile = f
                captureLauncher.launch(FileProvider.getUriForFile(this, "com.dravozo.app.fileprovider", f))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_auto_try)

        val gender = intent.getStringExtra("auto_try_gender") ?: "men"
        slides = LibraryAutoTry.sectionSlides(gender)
        findViewById<TextView>(R.id.tvAutoTryTitle).text =
            if (gender == "women") "Auto Try — women's styles" else "Auto Try — men's styles"
        imgResult = findViewById(R.id.imgAutoTryResult)
        tvCount = findViewById(R.id.tvAutoTryCount)
        btnStart = findViewById(R.id.btnAutoTryStart)
        showSlide(0)

        timerRow = findViewById(R.id.rowAutoTryTimer)
        LibraryAutoTry.TIMER_CHOICES.forEach { s ->
            timerRow.addView(TextView(this).apply {
                text = "$s s"
                textSize = 15f
                setBackgroundResource(R.drawable.bg_chip)
                val dp = resources.displayMetrics.density
                setPadding((16 * dp).toInt(), (8 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = (8 * dp).toInt() }
                setOnClickListener { selectTimer(s) }
            })
        }
        selectTimer(timerSeconds)

        findViewById<Button>(R.id.btnAutoTryPick).setOnClickListener { pickLauncher.launch("image/*") }
        findViewById<Button>(R.id.btnAutoTryCamera).setOnClickListener {
            studioCameraLauncher.launch(Intent(this, StudioCameraActivity::class.java))
        }
        btnStart.setOnClickListener { if (running) stop() else start() }

        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_NONE)
    }

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    private fun showSlide(i: Int) {
        val slide = slides.getOrNull(i) ?: return
        index = i
        findViewById<ImageView>(R.id.imgAutoTrySlide).setImageBitmap(
            assets.open(slide.asset).use { BitmapFactory.decodeStream(it) })
        findViewById<TextView>(R.id.tvAutoTrySlideName).text = "${slide.name}  (${i + 1} / ${slides.size})"
    }

    /** The chosen timer chip shows bold in the primary colour. */
    private fun selectTimer(seconds: Int) {
        timerSeconds = LibraryAutoTry.normalizeTimer(seconds)
        LibraryAutoTry.TIMER_CHOICES.forEachIndexed { i, s ->
            val chip = timerRow.getChildAt(i) as TextView
            val on = s == timerSeconds
            chip.isSelected = on
            chip.setTextColor(ContextCompat.getColor(this, if (on) R.color.primary else R.color.muted))
            chip.setTypeface(null, if (on) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    private fun setPhoto(uri: Uri) {
        val bmp = FaceScan(this).decodeBitmap(uri, 1536)
        if (bmp == null) {
            Toast.makeText(this, "Could not read that photo — try another one", Toast.LENGTH_LONG).show()
            return
        }
        photoUri = uri
        imgResult.setImageBitmap(bmp)
    }

    private fun start() {
        val tok = ReplicateCalls(this).token() ?: run { ReplicateCalls(this).showTokenDialog(true) {}; return }
        if (photoUri == null) {
            Toast.makeText(this, "Pick or take your photo first", Toast.LENGTH_SHORT).show()
            return
        }
        running = true
        runId++
        btnStart.text = "■ Stop"
        tryCurrent(tok)
    }

    private fun stop() {
        running = false
        runId++
        main.removeCallbacksAndMessages(null)
        btnStart.text = "▶ Start"
    }

    /** Applies the current slide to the user's photo, shows the result, then waits the timer. */
    private fun tryCurrent(tok: String) {
        val slide = slides[index]
        val uri = photoUri ?: return
        val myRun = runId
        tried++
        tvCount.text = "Style $tried · ≈ ${AiEngine.fmtUsd(tried * LibraryAutoTry.PRICE_USD)} so far"
        thread {
            try {
                val photo = FaceScan(this).decodeBitmap(uri, 1536)
                    ?: throw AiStudioActivity.AiError("Could not read that photo — try another one")
                val out = ByteArrayOutputStream()
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out)
                val userB64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
                val slideB64 = Base64.encodeToString(assets.open(slide.asset).use { it.readBytes() }, Base64.NO_WRAP)
                val calls = ReplicateCalls(this)
                val url = calls.runMultiPrediction(tok, StyleLibrary.styleLibraryPrompt(), listOf(userB64, slideB64))
                val bytes = calls.downloadBytes(url)
                val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw AiStudioActivity.AiError("The AI returned an unreadable image — please try again")
                runOnUiThread {
                    if (myRun != runId) return@runOnUiThread
                    imgResult.setImageBitmap(result)
                    if (index + 1 >= slides.size) { stop(); return@runOnUiThread }
                    main.postDelayed({
                        if (myRun == runId) { showSlide(index + 1); tryCurrent(tok) }
                    }, timerSeconds * 1000L)
                }
            } catch (e: AiStudioActivity.AiError) {
                runOnUiThread {
                    if (myRun != runId) return@runOnUiThread
                    stop()
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
