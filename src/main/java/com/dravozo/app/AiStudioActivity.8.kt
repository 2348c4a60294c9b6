package com.dravozo.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.concurrent.thread

class AiStudioActivity : AppCompatActivity() {

    // --- views ------------------------------------------------------------
    internal lateinit var tvStatus: TextView
    private lateinit var progress: ProgressBar
    private lateinit var btnGenerate: Button

    // --- state ------------------------------------------------------------
    private lateinit var mode: AiModes.StudioMode
    // One-tap photo preview: the base portraits the previews start from, by gender.
    private var baseBitmapMan: Bitmap? = null
    private var baseBitmapWoman: Bitmap? = null
    // styleId -> the ImageView on a visible style card.
    internal val previewImages = HashMap<String, ImageView>()

    // Load-all batch: stop flag read by the worker thread, whether a batch is running, and a
    // flag so only one single photo preview runs at a time (the batch and the 📷 buttons can't fight each other).
    @Volatile internal var batchCancel = false
    @Volatile internal var batchRunning = false
    @Volatile private var photoBusy = false   // a single 📷 preview is in flight
    @Volatile private var busy = false
    private var photoUri: Uri? = null         // user selfie (or camera photo)
    private var refStyleUri: Uri? = null      // reference style photo (hair mode)
    private var selectedGender: AiModes.GenderTarget? = null
    private var selectedSceneIndex = 0
    private var selectedFamousIndex = 0       // which famous scene (when >= 0)
    private var duoUri: Uri? = null           // second person photo (GROUP DUO)
    private var customBgUri: Uri? = null      // user's own background photo (scene "Your photo")

    private lateinit var section: GalleryCatalog.Section
    private lateinit var womenCategory: String
    private lateinit var trendingAudience: String
    private lateinit var group: TryOnCatalog.Group
    private lateinit var etMyIdea: EditText   // free-text style idea (hair mode)
    internal lateinit var btnLoadPhotos: Button // load-all photo previews
    // Per-style base portrait used for its photo preview.
    private val previewBases = HashMap<String, StylePreview.Base>()
    // --- one-tap photo preview pipeline -----------------------------------
    // A base portrait plus the style prompt: one upload + ONE prediction -> image per preview.

    private fun loadBaseBitmap(base: StylePreview.Base): Bitmap {
        val cached = if (base == StylePreview.Base.MALE) baseBitmapMan else baseBitmapWoman
        if (cached != null) return cached
        val asset = if (base == StylePreview.Base.MALE) "base_male.jpg" else "base_female.jpg"
        val loaded = try {
            assets.open(asset).use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) { null }
        // A missing or undecodable asset falls back to a synthetic face, so a preview always has a
        // base.
        val resolved = loaded ?: StylePreview.baseFace(base)   // synthetic fallback if asset missing
        // Cached per gender so later previews skip re-reading and decoding the asset.
        if (base == StylePreview.Base.MALE) baseBitmapMan = resolved else baseBitmapWoman = resolved
        return resolved
    }

    /** Blocking: one image-to-image generation (base -> style) that RETURNS the preview Bitmap
     *  (does not save). Throws AiError when the result is unusable. */
    internal fun generatePreviewBitmap(tok: String, styleId: String, prompt: String): Bitmap {
        // Styles with no recorded base fall back to the male portrait.
        val base = previewBases[styleId] ?: StylePreview.Base.MALE
        val bmp = loadBaseBitmap(base)
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos)
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the payload.
        val b64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
        val url = runPrediction(tok, prompt, b64)
        val png = downloadBytes(url)
        // A downloaded body that is not a decodable image is reported as an AiError, not returned
        // as null.
        return BitmapFactory.decodeByteArray(png, 0, png.size)
            ?: throw AiError("The AI returned an unreadable image — please try again")
    }

    /** Saves a generated preview to permanent internal files/ storage. */
    internal fun savePreview(styleId: String, bmp: Bitmap) {
        val f = PhotoPreviewCache.fileFor(filesDir, styleId)
        // Creates the cache folder on first save; writing the file fails if its parent is missing.
        f.parentFile?.mkdirs()
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 88, it) }
    }

    /** Shows a saved photo preview in the card's photo slot (decoded off the UI thread). */
    internal fun loadCachedPhoto(styleId: String) {
        val view = previewImages[styleId] ?: return
        // Tagging before the decode starts means a later tag change on this view makes this load
        // drop its result.
        view.tag = "photo:$styleId"
        val file = PhotoPreviewCache.fileFor(filesDir, styleId)
        thread {
            val bmp = BitmapFactory.decodeFile(file.absolutePath) ?: return@thread
            // The tag is re-checked because the card may have been rebound to another style while
            // the file decoded, and a stale bitmap must not land on it.
            runOnUiThread { if (view.tag == "photo:$styleId") view.setImageBitmap(bmp) }
        }
    }

    /** Puts a freshly generated bitmap straight into the card's photo slot (no re-decode). */
    internal fun showPhotoOnCard(styleId: String, bmp: Bitmap) {
        val view = previewImages[styleId] ?: return
        // Sets the same tag loadCachedPhoto uses, so a decode already pending for this style still
        // matches and applies.
        view.tag = "photo:$styleId"
        view.setImageBitmap(bmp)
    }

    /** 📷 tap: a saved photo opens instantly (loaded onto the card); an unsaved one is created
     *  once via a single generation, saved to internal storage, and shown. */
    private fun onPhotoButton(styleId: String) {
        // A saved preview opens even while a batch or another preview runs; the busy check only
        // guards new generations.
        if (PhotoPreviewCache.exists(filesDir, styleId)) {
            loadCachedPhoto(styleId)   // already in the card's photo slot
            Toast.makeText(this, "Photo preview saved on this phone ✓", Toast.LENGTH_SHORT).show()
            return
        }
        if (photoBusy || batchRunning) {
            Toast.makeText(this, "A photo preview is already being created…", Toast.LENGTH_SHORT).show()
            return
        }
        val tok = token() ?: run { showTokenDialog(explain = true); return }
        val prompt = previewPromptFor(styleId) ?: run {
            Toast.makeText(this, "No photo preview for this style", Toast.LENGTH_SHORT).show(); return
        }
        photoBusy = true
        setPhotoBusy(true, "Creating photo preview… (about 10–30 seconds)")
        thread {
            try {
                val bmp = generatePreviewBitmap(tok, styleId, prompt)   // ONE generation
                savePreview(styleId, bmp)                               // saved permanently
                runOnUiThread {
                    photoBusy = false
                    setPhotoBusy(false, null)
                    showPhotoOnCard(styleId, bmp)
                    loadCachedPhoto(styleId)            // reload from the saved file
                    Toast.makeText(this, "Photo preview ready ✓", Toast.LENGTH_SHORT).show()
                }
            } catch (e: AiError) {
                // Every exit path clears photoBusy on the UI thread; a missed reset would block
                // all later previews and the load-all button.
                runOnUiThread { photoBusy = false; setPhotoBusy(false, null); Toast.makeText(this, e.message, Toast.LENGTH_LONG).show() }
            } catch (e: Exception) {
                // AiError keeps its own user-facing message; anything else is reported as a
                // connection problem.
                runOnUiThread { photoBusy = false; setPhotoBusy(false, null); Toast.makeText(this, "No connection — check internet and retry", Toast.LENGTH_LONG).show() }
            }
        }
    }

    /** Reuses the existing spinner/status/Generate-slot while a single photo preview runs. */
    internal fun setPhotoBusy(on: Boolean, status: String?) {
        // Also respects busy, so ending a preview does not hide the spinner or re-enable Generate
        // while a main generation runs.
        progress.visibility = if (on || busy) View.VISIBLE else View.GONE
        tvStatus.visibility = if (on || busy) View.VISIBLE else View.GONE
        if (status != null) tvStatus.text = status
        btnGenerate.isEnabled = !on && !busy
        btnGenerate.alpha = if (btnGenerate.isEnabled) 1f else 0.5f
    }

    /** Style ids for the section currently on screen (for load-all); sections without photo
     *  previews give none. */
    private fun currentPhotoIds(): List<String> = when (section) {
        GalleryCatalog.Section.MEN -> TryOnCatalog.hairStyles(group).map { it.id }
        GalleryCatalog.Section.WOMEN -> GalleryCatalog.womenIn(womenCategory).map { it.def.id }
        GalleryCatalog.Section.KIDS -> emptyList()
        GalleryCatalog.Section.TRENDING -> emptyList()   // photo previews not wired for trend cards
        // The "none" entry means no beard or mustache, so it gets no preview.
        GalleryCatalog.Section.BEARDS -> TryOnCatalog.BEARDS.map { it.id }.filter { it != "none" }
        GalleryCatalog.Section.MUSTACHES -> TryOnCatalog.STACHES.map { it.id }.filter { it != "none" }
    }

    private fun currentCategoryLabel(): String = when (section) {
        GalleryCatalog.Section.MEN -> group.label
        GalleryCatalog.Section.WOMEN -> "Women · $womenCategory"
        GalleryCatalog.Section.KIDS -> "Kids & Young"
        GalleryCatalog.Section.TRENDING -> "🔥 Trending · $trendingAudience"
        GalleryCatalog.Section.BEARDS -> "Beards"
        GalleryCatalog.Section.MUSTACHES -> "Mustaches"
    }

    /** Load-all: confirm the estimated cost, then create every missing preview. A second tap while
     *  running asks the batch to stop. */
    private fun onLoadAllPhotos() {
        // A second tap while running only requests a stop; the worker ends at the next style
        // boundary.
        if (batchRunning) { batchCancel = true; btnLoadPhotos.text = "Stopping…"; return }
        if (photoBusy) {
            Toast.makeText(this, "A photo preview is already being created…", Toast.LENGTH_SHORT).show(); return
        }
        // Only styles without a saved file are counted, so the cost and the batch cover just the
        // missing previews.
        val ids = currentPhotoIds().filter { !PhotoPreviewCache.exists(filesDir, it) }
        if (ids.isEmpty()) {
            Toast.makeText(this, "All photo previews here are already on this phone ✓", Toast.LENGTH_SHORT).show(); return
        }
        val tok = token() ?: run { showTokenDialog(explain = true); return }
        // cost from the selected engine's per-image rate
        val engine = engineSelection()
        val per = AiEngine.singlePriceUsd(engine)
        // Locale.US keeps a dot as the decimal separator; for example 12 missing styles at 0.04
        // per image show "0.48".
        val cost = String.format(Locale.US, "%.2f", ids.size * per)
        AlertDialog.Builder(this)
            .setTitle("Create photo previews?")
            .setMessage(
                "Create photo previews for ${ids.size} styles in ${currentCategoryLabel()}?\n\n" +
                "Estimated cost ≈ $$cost (${ids.size} × ${AiEngine.fmtUsd(per)}) on your Replicate account. " +
                "Engine: ${AiEngine.singleEngineName(engine)}. " +
                "Each photo is created once and kept on this phone."
            )
            .setPositiveButton("Create") { _, _ -> runPreviewBatch(tok, ids) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun runPreviewBatch(tok: String, ids: List<String>) {
        batchRunning = true; batchCancel = false
        btnLoadPhotos.text = "⏹ Stop loading photo previews"
        setPhotoBusy(true, "Creating photo previews… 0/${ids.size}")
        thread {
            var done = 0; var failed = 0
            for (id in ids) {
                // Cancel is only read between styles; a generation already in flight finishes and
                // is saved before the loop stops.
                if (batchCancel) break
                try {
                    // A style with no prompt is skipped without counting as done or failed, so the
                    // final n can stay below ids.size.
                    val prompt = previewPromptFor(id) ?: continue
                    val bmp = generatePreviewBitmap(tok, id, prompt)
                    savePreview(id, bmp)
                    runOnUiThread { showPhotoOnCard(id, bmp); loadCachedPhoto(id) }
                    done++
                } catch (_: Exception) {
                    failed++
                }
                val n = done + failed
                runOnUiThread { tvStatus.text = "Creating photo previews… $n/${ids.size}" }
            }
            runOnUiThread {
                // Both flags are reset on the UI thread once the loop ends, so the next batch
                // starts with cancel cleared.
                batchRunning = false; batchCancel = false
                btnLoadPhotos.text = "📷 Load all photo previews"
                setPhotoBusy(false, null)
                val tail = if (failed > 0) " ($failed failed)" else ""
                Toast.makeText(this, "Created $done photo previews$tail ✓", Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Checks the inputs the current mode needs, then generates. In hair mode without a reference
     *  photo, a typed idea is confirmed (translated) first. */
    private fun onGenerate() {
        if (busy) return
        val tok = token() ?: run { showTokenDialog(explain = true); return }
        val uri = photoUri ?: run {
            Toast.makeText(this, "Pick or take a photo first", Toast.LENGTH_SHORT).show(); return
        }
        val genderTarget = selectedGender
        if (mode == AiModes.StudioMode.GENDER && genderTarget == null) {
            Toast.makeText(this, "Choose Man or Woman first", Toast.LENGTH_SHORT).show(); return
        }
        // With no famous scene chosen, an index past the built-in scenes is the "Your photo" slot,
        // which needs a picked background.
        if (mode == AiModes.StudioMode.SCENE && selectedFamousIndex < 0 &&
            selectedSceneIndex >= AiModes.SCENES.size && customBgUri == null
        ) {
            Toast.makeText(this, "Pick a background photo first", Toast.LENGTH_SHORT).show()
            bgPickLauncher.launch("image/*")
            return
        }
        if (mode == AiModes.StudioMode.DUO && duoUri == null) {
            Toast.makeText(this, "Pick the second person's photo first", Toast.LENGTH_SHORT).show()
            duoPickLauncher.launch("image/*")
            return
        }
        // A typed idea is used only in hair mode when there is no reference photo; a reference
        // photo takes precedence.
        val idea = if (mode == AiModes.StudioMode.HAIR && refStyleUri == null) {
            ComboPrompt.sanitizeIdea(etMyIdea.text?.toString())
        } else null
        if (idea != null) {
            // The idea is confirmed asynchronously, so busy is checked again in the callback in
            // case a generation started meanwhile.
            IdeaTranslator.confirmIdea(this, idea) { englishIdea ->
                if (!busy) composeAndGenerate(tok, uri, genderTarget, englishIdea)
            }
            return
        }
        composeAndGenerate(tok, uri, genderTarget, null)
    }

    // --- launchers --------------------------------------------------------
    private lateinit var bgPickLauncher: ActivityResultLauncher<String>
    private lateinit var duoPickLauncher: ActivityResultLauncher<String>

    /**
     * Thrown for results the user should see explained; its message is shown as is.
     */
    internal class AiError(message: String) : Exception(message)

}
