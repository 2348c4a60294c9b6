/*
 * Lets the user put a chosen look onto a photo of their own, then hands both images to
 * AiStudioActivity. The launching intent names the look: an asset path or a file path, plus
 * gender, a facial-hair flag and a display name. A background thread loads the reference into
 * refBitmap. The user's photo comes from the gallery, the studio camera or the system camera, and
 * its Uri is kept in myPhotoUri. Create needs both refBitmap and myPhotoUri. After a confirm
 * dialog, both images are written as JPEGs to fixed cache paths, and only those paths go to the
 * studio. The staging flag blocks a second write while one is running.
 */
package com.dravozo.app

import android.app.Activity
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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.max

/**
 * Lets the user apply a library look (seed style or their own imported
 * style) to a photo of their own — one two-photo AI generation, opened in
 * AiStudioActivity with the reference and the user photo as file paths.
 */
class StyleApplyActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_KIND = "lib_kind"         // seed | mine
        const val EXTRA_ASSET = "lib_asset"       // asset path when seed
        const val EXTRA_FILE = "lib_file"         // file path when mine
        const val EXTRA_GENDER = "lib_gender"
        const val EXTRA_FACIAL = "lib_facial"     // the look is a facial-hair style
        const val EXTRA_NAME = "lib_name"

        /**
         * Only KIND_SEED is ever compared. Any other kind value, including a missing one that
         * falls back here, is treated as an imported look loaded from EXTRA_FILE.
         */
        const val KIND_SEED = "seed"
        const val KIND_MINE = "mine"
    }

    private lateinit var imgReference: ImageView
    private lateinit var imgMine: ImageView
    private lateinit var tvNoMine: TextView
    private lateinit var tvRefNote: TextView

    /**
     * These defaults are the same values onCreate uses when an extra is missing.
     */
    private var kind = KIND_SEED
    private var refAsset: String? = null
    private var refFile: File? = null
    private var gender = "men"
    private var facial = false
    private var styleName = "Style"

    /**
     * Set only on the UI thread after the background load succeeds. It is never reset afterwards,
     * and onCreatePressed refuses to continue while it is still null.
     */
    private var refBitmap: Bitmap? = null
    /**
     * Set as soon as a photo is chosen, before its decode finishes, and cleared again if that
     * decode fails.
     */
    private var myPhotoUri: Uri? = null
    private var staging = false // a handoff write is in flight — Create is locked (don't queue a second one)

    // ---- "my photo" pickers ----
    private val pickLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) setMyPhoto(uri)
    }
    /**
     * Holds the file the system camera was told to write into, from launch until the result
     * arrives. It is cleared whatever the result.
     */
    private var pendingCaptureFile: File? = null
    private val captureLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pendingCaptureFile
        // A true result alone is not trusted; the file must also exist and be non-empty before it
        // becomes the user's photo.
        if (ok && f != null && f.exists() && f.length() > 0L) setMyPhoto(Uri.fromFile(f))
        pendingCaptureFile = null
    }
    private val studioCameraLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                // The studio camera returns its shot as a file path in the "photo_path" extra.
                // Result codes other than OK and 2, such as a cancel, change nothing.
                val f = result.data?.getStringExtra("photo_path")?.let { File(it) }
                if (f != null && f.exists() && f.length() > 0L) setMyPhoto(Uri.fromFile(f))
            }
            // The studio camera could not be used — fall back to the system camera.
            2 -> launchTakePictureFallback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_style_apply)

        // Every extra has a fallback, so a bare intent opens a seed look with no reference, and
        // the load below then reports the failure.
        kind = intent.getStringExtra(EXTRA_KIND) ?: KIND_SEED
        refAsset = intent.getStringExtra(EXTRA_ASSET)
        refFile = intent.getStringExtra(EXTRA_FILE)?.let { File(it) }
        gender = intent.getStringExtra(EXTRA_GENDER) ?: "men"
        facial = intent.getBooleanExtra(EXTRA_FACIAL, false)
        styleName = intent.getStringExtra(EXTRA_NAME) ?: "Style"

        findViewById<TextView>(R.id.tvApplyTitle).text = styleName
        imgReference = findViewById(R.id.imgReference)
        imgMine = findViewById(R.id.imgMine)
        tvNoMine = findViewById(R.id.tvNoMine)
        tvRefNote = findViewById(R.id.tvRefNote)

        // The note only distinguishes seed from imported, and for seeds hairstyle from facial
        // hair.
        tvRefNote.text = when {
            kind == KIND_SEED && facial -> "AI-generated model — this photo is the facial-hair reference."
            kind == KIND_SEED -> "AI-generated model — this photo is the hairstyle reference."
            else -> "Your imported reference photo."
        }

        findViewById<Button>(R.id.btnUseMine).setOnClickListener {
            pickLauncher.launch("image/*")
        }
        findViewById<Button>(R.id.btnTakePhoto).setOnClickListener {
            studioCameraLauncher.launch(Intent(this, StudioCameraActivity::class.java))
        }
        findViewById<Button>(R.id.btnCreate).setOnClickListener { onCreatePressed() }

        // Load the reference photo off the main thread.
        thread {
            val bmp = try {
                when {
                    // A seed with no asset path falls through to the file branch, so a seed intent
                    // that carries only EXTRA_FILE still loads. Any decode exception becomes null.
                    kind == KIND_SEED && refAsset != null ->
                        assets.open(refAsset!!).use { BitmapFactory.decodeStream(it) }
                    refFile != null -> BitmapFactory.decodeFile(refFile!!.absolutePath)
                    else -> null
                }
            } catch (e: Exception) { null }
            // Views may only be touched on the main thread. A null result leaves refBitmap unset,
            // which keeps Create blocked.
            runOnUiThread {
                if (bmp != null) {
                    refBitmap = bmp
                    imgReference.setImageBitmap(bmp)
                } else {
                    tvRefNote.text = "⚠ This style photo could not be loaded — go back and pick another style."
                    Toast.makeText(this, "This style photo could not be loaded — pick another style", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun launchTakePictureFallback() {
        // Each fallback capture gets a new timestamped file in cache/captures. The FileProvider
        // Uri lets the camera app write into this private cache file.
        val dir = File(cacheDir, "captures").apply { mkdirs() }
        val f = File(dir, "lib_photo_${System.currentTimeMillis()}.jpg")
        // This is recorded before launching so the capture callback can find the file.
        pendingCaptureFile = f
        val uri = FileProvider.getUriForFile(this, "com.dravozo.app.fileprovider", f)
        captureLauncher.launch(uri)
    }

    private fun setMyPhoto(uri: Uri) {
        myPhotoUri = uri
        thread {
            // This 1024 px decode is only for the preview; stageAndOpenStudio decodes the same Uri
            // again at 1536 px.
            val bmp = try { decodeUriSampled(uri, 1024) } catch (e: Exception) { null }
            runOnUiThread {
                if (bmp != null) {
                    imgMine.setImageBitmap(bmp)
                    imgMine.visibility = View.VISIBLE
                    tvNoMine.visibility = View.GONE
                } else {
                    myPhotoUri = null
                    Toast.makeText(this, "Could not read that photo — try another one", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun onCreatePressed() {
        // The checks run in this order: already staging, then no user photo, then no reference.
        // Each one returns before the dialog is shown.
        if (staging) return // a staging pass is already writing the handoff files
        val uri = myPhotoUri
        if (uri == null) {
            Toast.makeText(this, "Pick or take your photo first", Toast.LENGTH_SHORT).show()
            return
        }
        if (refBitmap == null) {
            Toast.makeText(this, "The style photo could not be loaded — go back and pick another style", Toast.LENGTH_LONG).show()
            return
        }
        // Locale.US forces a dot as the decimal sign, and three decimals are always shown; for
        // example 0.04 becomes "0.040".
        val cost = String.format(Locale.US, "%.3f", AiEngine.multiPriceUsd())
        AlertDialog.Builder(this)
            .setTitle("Create this look?")
            .setMessage(
                (if (facial)
                    "The AI will copy this facial hair onto your photo — your " +
                        "hairstyle and face stay exactly yours.\n\n"
                else
                    "The AI will copy this hairstyle onto your photo.\n\n") +
                    "Estimated cost ≈ $$cost on your Replicate account.\n" +
                    "Engine: Nano Banana (two-photo features always use it)."
            )
            .setPositiveButton("Create") { _, _ -> stageAndOpenStudio(uri) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Writes both photos (reference + user) to the handoff paths, then opens
     * AiStudioActivity with ONLY paths in the intent — decoded pixels are never
     * put in an Intent extra, so the Binder transaction limit cannot be hit.
     */
    private fun stageAndOpenStudio(uri: Uri) {
        // Set before the thread starts, and cleared on the UI thread on both success and failure,
        // so Create unlocks either way.
        staging = true
        Toast.makeText(this, "Preparing your photos…", Toast.LENGTH_SHORT).show()
        thread {
            // Staging files at FIXED paths — each Create overwrites them, so
            // nothing accumulates in cache.
            val dir = File(cacheDir, "library_handoff").apply { mkdirs() }
            val photoFile = File(dir, "photo.jpg")
            val refFileOut = File(dir, "ref.jpg")
            // Updated before each step, so the catch block knows which image to name in the error
            // toast.
            var failStage = "your photo"
            val ok = try {
                failStage = "your photo"
                // A photo that cannot be decoded throws here, so the reference is never written
                // and the message names "your photo".
                val photo = decodeUriSampled(uri, 1536) ?: throw IllegalStateException("photo decode failed")
                FileOutputStream(photoFile).use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                failStage = "the style photo"
                val ref = refBitmap
                // With a decoded reference, it is re-encoded at quality 90. Without one, the
                // imported file is copied byte for byte.
                if (ref == null) {
                    val src = refFile ?: throw IllegalStateException("no reference")
                    src.copyTo(refFileOut, overwrite = true)
                } else {
                    FileOutputStream(refFileOut).use { ref.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                }
                true
            } catch (e: Exception) { false }
            runOnUiThread {
                staging = false
                if (!ok) {
                    Toast.makeText(this, "Could not prepare $failStage — please try again", Toast.LENGTH_LONG).show()
                    return@runOnUiThread
                }
                // The studio gets only paths and small values. Because the paths are fixed, the
                // next Create overwrites these files.
                startActivity(Intent(this, AiStudioActivity::class.java).apply {
                    putExtra("gender", gender)
                    putExtra("library_ref_path", refFileOut.absolutePath)
                    putExtra("library_photo_path", photoFile.absolutePath)
                    putExtra("library_facial", facial)
                    putExtra("library_style_name", styleName)
                })
            }
        }
    }

    /** Decodes a Uri bitmap capped at [maxEdge] px on the long side (memory
     *  safety for large phone photos) with the EXIF orientation baked in. */
    private fun decodeUriSampled(uri: Uri, maxEdge: Int): Bitmap? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The first pass reads only the dimensions (inJustDecodeBounds), without allocating
        // pixels. A stream that cannot be opened leaves them at zero or below, and the method
        // returns null.
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        val longEdge = max(opts.outWidth, opts.outHeight)
        var sample = 1
        // Doubles the sample size until the long edge, divided with integer division, fits. For a
        // 4000 px edge and maxEdge 1024, 4000 and 2000 are too big, so sample becomes 4 and the
        // decode gives about 1000 px.
        while (longEdge / sample > maxEdge) sample *= 2
        val o = BitmapFactory.Options().apply { inSampleSize = sample }
        // The bounds pass used up the first stream, so a fresh stream is opened for the real
        // decode.
        val raw = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, o) } ?: return null
        val oriented = applyExifRotation(uri, raw)
        val oLong = max(oriented.width, oriented.height)
        // Integer division can let the decode slightly overshoot; a 2049 px edge with maxEdge 1024
        // passes at sample 2 but decodes to about 1025 px. The exact scale below catches that.
        if (oLong <= maxEdge) return oriented
        // Both sides share one factor, which keeps the aspect ratio. coerceAtLeast stops a very
        // thin image from getting a zero-pixel side.
        val s = maxEdge.toFloat() / oLong
        return Bitmap.createScaledBitmap(
            oriented,
            (oriented.width * s).toInt().coerceAtLeast(1),
            (oriented.height * s).toInt().coerceAtLeast(1),
            true
        )
    }

    /** Bakes the photo's EXIF orientation into the bitmap's pixels. */
    private fun applyExifRotation(uri: Uri, bmp: Bitmap): Bitmap {
        // EXIF is read from a third stream of the same Uri. An unreadable stream or a missing tag
        // is treated as normal orientation.
        val orientation = try {
            contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) { ExifInterface.ORIENTATION_NORMAL }

        val m = Matrix()
        // Only these four orientations are handled; any other value returns the bitmap as decoded.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> m.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> m.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> m.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.postScale(-1f, 1f)
            else -> return bmp
        }
        // Fall back to the unrotated bitmap if the transformed copy fails.
        return try { Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true) }
        catch (e: Exception) { bmp }
    }
}
