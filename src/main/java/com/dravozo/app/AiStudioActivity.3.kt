package com.dravozo.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.File

class AiStudioActivity : AppCompatActivity() {

    // ── data ────────────────────────────────────────────────────────────────
    private var mode = AiModes.StudioMode.HAIR
    private var section = GalleryCatalog.Section.MEN
    private var group: TryOnCatalog.Group = GalleryCatalog.defaultGroup()
    /**
     * The defaults take index 0, so these category and audience lists must not be empty.
     */
    private var womenCategory = GalleryCatalog.WOMEN_CATEGORIES[0]
    private var kidsCategory = GalleryCatalog.KIDS_CATEGORIES[0]
    private var trendingAudience = TrendingCatalog.AUDIENCES[0]
    private var shape: String? = null                   // face shape from last scan
    private var selectedHairId: String? = null

    // ── chips ───────────────────────────────────────────────────────────────
    private val sectionChips = mutableListOf<LinearLayout>()
    private val catChips = mutableListOf<LinearLayout>()

    // ── views ───────────────────────────────────────────────────────────────
    private lateinit var sectionRow: LinearLayout
    private lateinit var catRow: LinearLayout
    private lateinit var scrollStyles: HorizontalScrollView

    // ── top strip ───────────────────────────────────────────────────────────
    private lateinit var tvShapeInfo: TextView
    private lateinit var btnAiPick: Button

    // ── photo ───────────────────────────────────────────────────────────────
    private lateinit var imgPhoto: ImageView
    private lateinit var imgOriginalThumb: ImageView
    private lateinit var lblMainPhoto: TextView
    private lateinit var originalStrip: View
    private lateinit var tvNoPhoto: TextView
    private var photoUri: Uri? = null
    private var originalBitmap: Bitmap? = null

    // ── engine + token ──────────────────────────────────────────────────────
    private lateinit var btnEngine: Button
    private lateinit var tvEngineNote: TextView
    private lateinit var tvTokenStatus: TextView

    // ── launchers ───────────────────────────────────────────────────────────
    private val captureLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
            val file = pendingCaptureFile
            if (ok && file != null) setPhoto(Uri.fromFile(file))
        }
    private val studioCameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            if (result.resultCode == RESULT_OK && uri != null) setPhoto(uri)
        }
    private var pendingCaptureFile: File? = null

    private fun launchCamera() {
        studioCameraLauncher.launch(Intent(this, StudioCameraActivity::class.java))
    }

    private fun launchTakePictureFallback() {
        val dir = File(cacheDir, "captures").apply { mkdirs() }
        // The timestamp gives each capture its own file, so an earlier capture in the cache is not
        // overwritten.
        val file = File(dir, "ai_photo_${System.currentTimeMillis()}.jpg")
        pendingCaptureFile = file
        // This authority string has to match the FileProvider authority the app declares, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "com.dravozo.app.fileprovider", file)
        captureLauncher.launch(uri)
    }

    private fun setPhoto(uri: Uri) {
        photoUri = uri
        // Photos are held at most 2048 px on the long edge, after EXIF rotation.
        val bmp = decodeBitmap(uri, 2048)
        if (bmp == null) {
            Toast.makeText(this, "Could not read that photo — try another one", Toast.LENGTH_LONG).show()
            // On a failed read photoUri is cleared, but the views and originalBitmap keep whatever
            // they showed before.
            photoUri = null
            return
        }
        imgPhoto.setImageBitmap(bmp)
        tvNoPhoto.visibility = View.GONE
        originalBitmap = bmp
        imgOriginalThumb.setImageBitmap(bmp)
        originalStrip.visibility = View.VISIBLE
        lblMainPhoto.text = "Your photo"
    }

    private fun decodeBitmap(uri: Uri, maxEdge: Int): Bitmap? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        // A stream that fails to open or is not a decodable image leaves outWidth and outHeight at
        // or below zero, so the photo is rejected before the full decode.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        var sample = 1
        val longest = maxOf(opts.outWidth, opts.outHeight)
        // The sample only doubles, so it stays a power of two. Example: a 5000 px long edge with
        // maxEdge 2048 gives 2500 at sample 2, which is still too big, so sample 4 decodes to
        // about 1250.
        while (longest / sample > maxEdge) sample *= 2
        val real = BitmapFactory.Options().apply { inSampleSize = sample }
        val bmp = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, real) }
            ?: return null
        // Respect EXIF rotation — phone photos often store orientation as a flag.
        val rotated = applyExifRotation(uri, bmp)
        // Cap the long edge.
        val longEdge = maxOf(rotated.width, rotated.height)
        // Integer division in the sampling loop can stop one step early (4097 / 2 = 2048 passes),
        // so the decoded long edge may still be over maxEdge. This final check catches that.
        if (longEdge <= maxEdge) return rotated
        // Example: a 2100 px long edge gives a ratio of 2048 / 2100 ≈ 0.975. coerceAtLeast(1)
        // keeps a very thin image from scaling to a zero-pixel side.
        val ratio = maxEdge.toFloat() / longEdge
        return Bitmap.createScaledBitmap(rotated,
            (rotated.width * ratio).toInt().coerceAtLeast(1),
            (rotated.height * ratio).toInt().coerceAtLeast(1), true)
    }

    private fun applyExifRotation(uri: Uri, bmp: Bitmap): Bitmap {
        // The EXIF data needs its own stream. A null stream or any Exception while reading counts
        // as normal orientation, so a photo is never rejected for bad EXIF.
        val orientation = try {
            contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) { ExifInterface.ORIENTATION_NORMAL }
        val m = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> m.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> m.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> m.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.postScale(-1f, 1f)
            else -> return bmp
        }
        // If building the rotated copy throws an Exception, the unrotated bitmap is returned
        // instead.
        return try {
            Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        } catch (e: Exception) { bmp }
    }

    // ── token ───────────────────────────────────────────────────────────────
    private fun token(): String? =
        getSharedPreferences("facestyle_prefs", MODE_PRIVATE)
            .getString("replicate_token", null)?.trim()?.takeIf { it.isNotEmpty() }

    // ── engine selector (Nano Banana default · FLUX.1 Kontext Pro option) ──
    /** The saved engine id, normalized by AiEngine. */
    private fun engineSelection(): String =
        AiEngine.normalize(getSharedPreferences("facestyle_prefs", MODE_PRIVATE).getString("ai_engine", "nano"))

    private fun refreshEngineUi() {
        val eng = engineSelection()
        btnEngine.text = "🤖 Engine: ${AiEngine.pickerLabel(eng)}"
        // Short price line.
        tvEngineNote.text = AiEngine.priceLine(eng) + " Prices are the models' own Replicate prices — FaceStyle adds nothing."
    }

    private fun showEngineDialog() {
        val eng = engineSelection()
        val options = arrayOf(
            "Nano Banana · ≈ ${AiEngine.fmtUsd(0.039)}/photo — cheapest, best value (default)",
            "FLUX.1 Kontext Pro · ≈ ${AiEngine.fmtUsd(0.04)}/photo" +
                    " — Pro quality (single photos; two-photo features use Nano Banana)")
        // Any stored value other than "pro" preselects the first option.
        val pickedFirst = eng != "pro"
        AlertDialog.Builder(this)
            .setTitle("AI engine — applies to every AI photo")
            .setSingleChoiceItems(options, if (pickedFirst) 0 else 1) { d, which ->
                val chosen = if (which == 1) "pro" else "nano"
                getSharedPreferences("facestyle_prefs", MODE_PRIVATE).edit()
                    .putString("ai_engine", chosen).apply()
                refreshEngineUi()
                d.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun updateTokenStatus() {
        // token() treats a missing, empty or whitespace-only value as no token.
        tvTokenStatus.text = if (token() != null) "Replicate token: saved ✓ (only on this phone)"
                             else "Replicate token: not set"
    }

    private fun showTokenDialog(explain: Boolean) {
        val input = EditText(this).apply {
            hint = "r8_…"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setText(token() ?: "")
            // Puts the caret after any token already shown in the field.
            setSelection(text.length)
        }
        val pad = FrameLayout(this).apply {
            setPadding(dp(20), dp(8), dp(20), 0)
            addView(input)
        }
        val message = if (explain)
            "To create AI photos, FaceStyle needs your Replicate API token.\n\n" +
            "1. Create a free account at replicate.com\n" +
            "2. Open Account settings → API tokens and copy your token\n" +
            "3. Paste it here — it is stored only on this phone."
        else
            "Paste your Replicate API token (replicate.com → Account settings → API tokens). " +
            "It is stored only on this phone."
        AlertDialog.Builder(this)
            .setTitle("Replicate API token")
            .setMessage(message)
            .setView(pad)
            .setPositiveButton("Save") { _, _ ->
                val t = input.text.toString().trim()
                // Saving an empty field stores an empty string. token() reads that as "not set",
                // so Save with no text clears the token.
                getSharedPreferences("facestyle_prefs", MODE_PRIVATE).edit()
                    .putString("replicate_token", t).apply()
                updateTokenStatus()
                // The toast appears only when something was actually saved.
                if (t.isNotEmpty()) Toast.makeText(this, "Token saved", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // ── mode / face shape ───────────────────────────────────────────────────
    private fun updateShapeInfo() {
        val s = shape
        tvShapeInfo.text = if (s != null) "Your face shape: $s (from your last scan)"
            else "Tip: run a Face Scan first — the studio remembers your shape and AI Pick will choose the best-matching style."
        updateAiPickVisibility()
    }

    // AI Pick only shows in the Hair mode once a face shape is known.
    private fun updateAiPickVisibility() {
        btnAiPick.visibility =
            if (mode == AiModes.StudioMode.HAIR && shape != null) View.VISIBLE
            else View.GONE
    }

    // Beard / moustache rows only show on the Men tab for a group with facial hair.
    private fun applyFacialVisibility() {
        val show = section == GalleryCatalog.Section.MEN && group.facialHair
        val v = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.lblBeard).visibility = v
        findViewById<View>(R.id.scrollBeard).visibility = v
        findViewById<View>(R.id.lblMustache).visibility = v
        findViewById<View>(R.id.scrollMustache).visibility = v
    }

    // ── section chips + category chips ──────────────────────────────────────
    private fun buildSectionChips() {
        sectionRow.removeAllViews(); sectionChips.clear()
        GalleryCatalog.Section.values().forEach { s ->
            val chip = makeChip(s.label, null, false, s.name) { selectSection(s) }
            // Section chips are plain text: hide the chip's second and third children.
            chip.getChildAt(1).visibility = View.GONE
            chip.getChildAt(2).visibility = View.GONE
            sectionRow.addView(chip); sectionChips.add(chip)
        }
        refreshChipStates(sectionChips, section.name, null)
    }

    private fun selectSection(s: GalleryCatalog.Section) {
        // Tapping the current section only redraws the chip states. Styles, selection and scroll
        // position are left alone.
        if (s == section) { refreshChipStates(sectionChips, section.name, null); return }
        // section must be assigned before buildCatChips, refreshGalleryVisibility and the style
        // builders run, since buildCatChips chooses its list from section.
        section = s
        refreshChipStates(sectionChips, s.name, null)
        // Category chips only on the Women, Kids and Trending tabs.
        if (s == GalleryCatalog.Section.WOMEN || s == GalleryCatalog.Section.KIDS
            || s == GalleryCatalog.Section.TRENDING) buildCatChips()
        refreshGalleryVisibility()
        buildStyleChips()
        if (s == GalleryCatalog.Section.MEN) {
            buildBeardChips(); buildStacheChips()
        }
        // Make sure the selected style belongs to the new tab, then snap the style
        // row back to the beginning.
        when (s) {
            GalleryCatalog.Section.MEN -> {
                // A gallery style is selected: switch to a Men hairstyle, the best match
                // for the scanned shape when one is known.
                if (GalleryCatalog.styleById(selectedHairId) != null) {
                    // With a known face shape, this picks the group's best match for that shape.
                    // Otherwise it takes the group's first hairstyle, and first() throws if the
                    // group has none.
                    val id = shape?.let { TryOnCatalog.bestHair(group, it).id }
                             ?: TryOnCatalog.hairStyles(group).first().id
                    selectHair(id)
                }
            }
            GalleryCatalog.Section.WOMEN -> {
                if (GalleryCatalog.WOMEN.none { it.def.id == selectedHairId })
                    // The current category must contain at least one style, or first() throws.
                    selectHair(GalleryCatalog.womenIn(womenCategory).first().def.id)
            }
            GalleryCatalog.Section.KIDS -> {
                if (GalleryCatalog.KIDS.none { it.def.id == selectedHairId })
                    selectHair(GalleryCatalog.kidsIn(kidsCategory).first().def.id)
            }
            GalleryCatalog.Section.TRENDING -> {
                if (!TrendingCatalog.isTrending(selectedHairId))
                    // The current audience must contain at least one trending style, or first()
                    // throws.
                    selectHair(TrendingCatalog.forAudience(trendingAudience).first().def.id)
            }
            else -> {}
        }
        // Posted so the scroll runs after the newly built style chips are laid out.
        scrollStyles.post { scrollStyles.smoothScrollTo(0, 0) }
    }

    private fun buildCatChips() {
        catRow.removeAllViews(); catChips.clear()
        val cats: List<String>
        val cur: String
        when (section) {
            GalleryCatalog.Section.WOMEN -> { cats = GalleryCatalog.WOMEN_CATEGORIES; cur = womenCategory }
            GalleryCatalog.Section.KIDS -> { cats = GalleryCatalog.KIDS_CATEGORIES; cur = kidsCategory }
            GalleryCatalog.Section.TRENDING -> { cats = TrendingCatalog.AUDIENCES; cur = trendingAudience }
            else -> { cats = emptyList(); cur = womenCategory }
        }
        cats.forEach { c ->
            // Category chips are plain text too.
            val chip = makeChip(c, null, false, c) { selectCategory(c) }
            chip.getChildAt(1).visibility = View.GONE
            chip.getChildAt(2).visibility = View.GONE
            catRow.addView(chip); catChips.add(chip)
        }
        refreshChipStates(catChips, cur, null)
    }

}
