package com.dravozo.app

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject

class AiStudioActivity : AppCompatActivity() {

    companion object

    /** Failure with a message the user can act on. */
    private class AiError(message: String) : Exception(message)

    private lateinit var btnGenerate: Button
    @Volatile private var busy = false
    private lateinit var etMyIdea: EditText
    private lateinit var progress: ProgressBar
    private var refStyleUri: Uri? = null
    private var resultBitmap: Bitmap? = null
    private var selectedGender: AiModes.GenderTarget? = null
    private var selectedHairId: String? = null
    private var selectedMoodIndex = 0
    private var selectedOutfit: WardrobeCatalog.Outfit? = null
    private var selectedSceneIndex = 0
    lateinit var tvStatus: TextView
    private var mode: AiModes.StudioMode = AiModes.StudioMode.HAIR
    private var selectedAge = 0
    private var selectedGenderAge = 0
    private var selectedFamousIndex = -1

    private fun httpJson(method: String, url: String, token: String?, body: JSONObject?, readTimeoutMs: Int): Pair<Int, JSONObject> {
        val c = (URL(url).openConnection() as HttpURLConnection)
        try {
            c.requestMethod = method
            c.connectTimeout = 15_000
            c.readTimeout = readTimeoutMs
            c.setRequestProperty("Authorization", "Bearer $token")
            c.setRequestProperty("Content-Type", "application/json")
            if (method == "POST") {
                // The caller's read timeout has to cover the server holding the reply open until
                // the result is ready.
                c.setRequestProperty("Prefer", "wait")
                c.doOutput = true
                c.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = c.responseCode
            // The error stream can be null, so the reply text falls back to empty and the parse
            // below turns it into a "detail" object.
            val stream = if (code in 200..299) c.inputStream else c.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            // A non-JSON reply is kept as a short "detail" text
            val json = try { JSONObject(text) } catch (e: Exception) { JSONObject().put("detail", text.take(200)) }
            return code to json
        } catch (e: IOException) {
            throw AiError("No connection — check internet and retry")
        } finally {
            c.disconnect()
        }
    }

    private fun downloadBytes(url: String): ByteArray {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 15_000
            c.readTimeout = 60_000
            // A non-2xx reply makes inputStream throw an IOException, so an HTTP error surfaces as
            // the same connection message.
            return c.inputStream.use { it.readBytes() }
        } catch (e: IOException) {
            throw AiError("No connection — check internet and retry")
        } finally {
            c.disconnect()
        }
    }

    /**
     * This touches views, so it must run on the UI thread. A null status keeps the previous text.
     */
    private fun setBusy(on: Boolean, status: String?) {
        busy = on
        progress.visibility = if (on) View.VISIBLE else View.GONE
        tvStatus.visibility = if (on) View.VISIBLE else View.GONE
        if (status != null) tvStatus.text = status
        btnGenerate.isEnabled = !on
        btnGenerate.alpha = if (on) 0.5f else 1f
    }

    // ---- Result: save, share -------------------------------------

    private fun resultFileName(): String {
        val base = when (mode) {
            // Order sets precedence: a reference photo wins, then a typed idea, then extra combo
            // picks, then the catalog style name.
            AiModes.StudioMode.HAIR -> when {
                refStyleUri != null -> "StylePhoto"
                ComboPrompt.sanitizeIdea(etMyIdea.text?.toString()) != null -> "MyIdea"
                comboExtraCount() > 0 -> "Combo"
                else -> GalleryCatalog.styleById(selectedHairId)?.def?.name
                    ?: selectedHairId?.let { TryOnCatalog.hairById(it)?.name } ?: "Look"
            }
            AiModes.StudioMode.AGE -> "Age-$selectedAge"
            AiModes.StudioMode.MOOD -> "Mood-${AiModes.MOODS[selectedMoodIndex].name}"
            AiModes.StudioMode.GENDER -> {
                val word = selectedGender?.adultWord?.replaceFirstChar { it.uppercase() }
                if (word != null) "Twin-$word-$selectedGenderAge" else "Twin-$selectedGenderAge"
            }
            AiModes.StudioMode.SCENE -> when {
                // -1 means no famous place is picked. A famous place overrides the scene index.
                selectedFamousIndex >= 0 -> "Scene-${AiModes.FAMOUS_PLACES[selectedFamousIndex].name}"
                // Indexes past the end of SCENES stand for the user's own background.
                selectedSceneIndex >= AiModes.SCENES.size -> "MyBackground"
                else -> "Scene-${AiModes.SCENES[selectedSceneIndex].name}"
            }
            AiModes.StudioMode.DUO -> "Duo"
            AiModes.StudioMode.WARDROBE -> "Outfit-" + (selectedOutfit?.name ?: "Look")
        }
        // Runs of other characters collapse to one dash and end dashes are dropped, e.g.
        // "Outfit-Red Coat!" becomes "Outfit-Red-Coat".
        val safe = base.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-')
        // Locale.US keeps the digits ASCII. The stamp has one-second resolution, so two saves
        // within a second get the same name.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        return "FaceStyle-AI-$safe-$stamp.jpg"
    }

    private fun saveResult() {
        val bmp = resultBitmap ?: run {
            Toast.makeText(this, "Create a photo first", Toast.LENGTH_SHORT).show(); return
        }
        // The name is built on the UI thread because it reads the idea text field.
        val name = resultFileName()
        thread {
            var savedOk = false
            try {
                // From Q on, the file goes into the shared Pictures/FaceStyle collection through
                // MediaStore. Older versions write to the app's external pictures folder and then
                // ask the media scanner to index it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, name)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/FaceStyle")
                    }
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: throw IllegalStateException("MediaStore insert failed")
                    contentResolver.openOutputStream(uri)?.use {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 95, it)
                    } ?: throw IllegalStateException("No output stream")
                } else {
                    val dir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FaceStyle")
                    dir.mkdirs()
                    val f = File(dir, name)
                    FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                    MediaScannerConnection.scanFile(
                        this@AiStudioActivity, arrayOf(f.absolutePath), arrayOf("image/jpeg"), null
                    )
                }
                savedOk = true
            } catch (e: Exception) {
                // savedOk stays false; the user is told below
            }
            runOnUiThread {
                Toast.makeText(this@AiStudioActivity,
                    if (savedOk) "Saved to gallery" else "Could not save the photo",
                    Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun shareResult() {
        val bmp = resultBitmap ?: run {
            Toast.makeText(this, "Create a photo first", Toast.LENGTH_SHORT).show(); return
        }
        thread {
            try {
                val dir = File(cacheDir, "shared").apply { mkdirs() }
                val f = File(dir, resultFileName())
                FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                // getUriForFile throws if the file lies outside the provider's configured paths,
                // and the catch below reports that as a share failure.
                val uri = FileProvider.getUriForFile(this@AiStudioActivity,
                    "com.dravozo.app.fileprovider", f)
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "image/jpeg"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Without this grant, the receiving app cannot open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                runOnUiThread {
                    startActivity(Intent.createChooser(share, "Share your AI look"))
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this@AiStudioActivity, "Could not share the photo",
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
