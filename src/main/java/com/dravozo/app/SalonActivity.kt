/*
 * Runs a three-stage salon flow in one activity. A photo arrives from the custom camera, the
 * stock-camera fallback or the gallery, is decoded with its EXIF rotation applied, and its ML Kit
 * face contour is handed to FaceShapeAnalyzer to get a shape name. That shape fills five rows of
 * tappable cards, each starting with a None card, and the five nullable sel* fields hold at most
 * one choice per row. See Yourself decodes the same photo again on a worker thread, sends it with
 * a SalonPrompt prompt to a Replicate prediction and polls until it finishes. It then downloads
 * the output and shows it on the result stage, from which it can be saved to the gallery. The busy
 * flag gates the See Yourself button and the status text while a request runs, and worker threads
 * change views only through runOnUiThread.
 */
package com.dravozo.app

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Salon screen.
 *
 * Entry stage: the custom [StudioCameraActivity] or the gallery. The photo is
 * run through ML Kit Face Detection and [FaceShapeAnalyzer] on-device to read
 * the face shape.
 *
 * Suggest stage: the shape maps to ranked hairstyles, beards and moustaches
 * ([SalonSuggestions]) plus optional lashes and brows ([SalonExtras]), one
 * row of cards each. Every row has a "None" card: each style is opt-in.
 * One style per row, combined into a single Replicate call.
 *
 * Result stage: the AI photo, with Save and "Try another look".
 */
class SalonActivity : AppCompatActivity() {

    /**
     * Only one stage card is visible at a time; showStage switches between them, and the sticky
     * action bar follows the SUGGEST value.
     */
    private enum class Stage { ENTRY, SUGGEST, RESULT }

    /**
     * Carries a message written for the user; onSeeYourself shows it as is in a toast, while any
     * other exception gets a generic connection message.
     */
    private class AiError(message: String) : Exception(message)

    // --- views ---
    private lateinit var scroll: ScrollView
    private lateinit var stageEntry: View
    private lateinit var stageSuggest: View
    private lateinit var stageResult: View
    private lateinit var actionBar: View
    private lateinit var tvEntryStatus: TextView
    private lateinit var imgSalonPhoto: ImageView
    private lateinit var tvSalonShape: TextView
    /**
     * One horizontal row per category; buildRows clears and refills each row whenever a new face
     * shape arrives.
     */
    private lateinit var rowHair: LinearLayout
    private lateinit var rowBeard: LinearLayout
    private lateinit var rowStache: LinearLayout
    private lateinit var rowLash: LinearLayout
    private lateinit var rowBrow: LinearLayout
    private lateinit var tvSummary: TextView
    private lateinit var imgResult: ImageView
    private lateinit var btnSeeYourself: Button
    private lateinit var progress: ProgressBar
    private lateinit var tvStatus: TextView

    // --- per-row selections: null = that item off for the combined call. ---
    private var shape: String? = null
    /**
     * Each selection is null while its row is off. buildRows resets all five to null and the pick
     * methods toggle them, so at most one item per row is chosen.
     */
    private var selHair: SalonSuggestions.HairSuggestion? = null
    private var selBeard: TryOnCatalog.BeardDef? = null
    private var selStache: TryOnCatalog.StacheDef? = null
    private var selLash: SalonExtras.ExtraStyle? = null
    private var selBrow: SalonExtras.ExtraStyle? = null

    // --- row cards per category (for selection highlight) ---
    private val hairCards = mutableListOf<LinearLayout>()
    private val beardCards = mutableListOf<LinearLayout>()
    private val stacheCards = mutableListOf<LinearLayout>()
    private val lashCards = mutableListOf<LinearLayout>()
    private val browCards = mutableListOf<LinearLayout>()

    /**
     * Created lazily on the first analysis, reused for later photos and closed in onDestroy.
     */
    private var detector: FaceDetector? = null
    @Volatile
    private var busy = false

    /** Output file for the stock-camera fallback. */
    private var pendingCaptureFile: File? = null
    /**
     * The last photo that decoded successfully; See Yourself decodes it again at a smaller size
     * rather than reusing the displayed bitmap.
     */
    private var photoUri: Uri? = null
    /**
     * Set only when an AI result decodes; saveResult shows a hint and does nothing while it is
     * null.
     */
    private var resultBitmap: Bitmap? = null

    /**
     * GetContent returns null when the picker is dismissed, so nothing happens in that case.
     */
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPhotoChosen(uri)
    }

    /**
     * TakePicture reports only success, so the file is also checked for existence and a non-zero
     * length before use; the pending file is cleared whatever the outcome.
     */
    private val captureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pendingCaptureFile
        if (ok && f != null && f.exists() && f.length() > 0) onPhotoChosen(Uri.fromFile(f))
        pendingCaptureFile = null
    }

    /** The custom camera. Results: RESULT_OK = shot taken (photo_path extra),
     *  result code 2 = user asked for the stock camera app. */
    private val studioCameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Only a non-empty file at photo_path is accepted; result codes other than RESULT_OK
            // and 2, such as a cancel, leave the screen as it is.
            val p = result.data?.getStringExtra("photo_path")
            val f = p?.let { File(it) }
            if (f != null && f.exists() && f.length() > 0) onPhotoChosen(Uri.fromFile(f))
        } else if (result.resultCode == 2) {
            launchTakePictureFallback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salon)
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_NONE)

        scroll = findViewById(R.id.salonScroll)
        stageEntry = findViewById(R.id.stageEntry)
        stageSuggest = findViewById(R.id.stageSuggest)
        stageResult = findViewById(R.id.stageResult)
        actionBar = findViewById(R.id.salonActionBar)
        tvEntryStatus = findViewById(R.id.tvEntryStatus)
        imgSalonPhoto = findViewById(R.id.imgSalonPhoto)
        tvSalonShape = findViewById(R.id.tvSalonShape)
        rowHair = findViewById(R.id.rowSalonHair)
        rowBeard = findViewById(R.id.rowSalonBeard)
        rowStache = findViewById(R.id.rowSalonStache)
        rowLash = findViewById(R.id.rowSalonLash)
        rowBrow = findViewById(R.id.rowSalonBrow)
        tvSummary = findViewById(R.id.tvSalonSummary)
        imgResult = findViewById(R.id.imgSalonResult)
        btnSeeYourself = findViewById(R.id.btnSeeYourself)
        progress = findViewById(R.id.salonProgress)
        tvStatus = findViewById(R.id.tvSalonStatus)

        // Entry stage: camera or gallery.
        findViewById<Button>(R.id.btnSalonCamera).setOnClickListener { launchCamera() }
        findViewById<Button>(R.id.btnSalonPick).setOnClickListener { pickLauncher.launch("image/*") }

        // Suggest / Result stages
        findViewById<Button>(R.id.btnSalonRetake).setOnClickListener { showStage(Stage.ENTRY) }
        btnSeeYourself.setOnClickListener { onSeeYourself() }
        findViewById<Button>(R.id.btnSalonSave).setOnClickListener { saveResult() }
        // Returns to the suggest stage with the current selections still highlighted, so one row
        // can be changed and the call repeated.
        findViewById<Button>(R.id.btnSalonTryAnother).setOnClickListener { showStage(Stage.SUGGEST) }
        // The entry stage is shown before the camera opens, so cancelling the camera leaves the
        // entry stage on screen.
        findViewById<Button>(R.id.btnSalonNewPhotoResult).setOnClickListener {
            showStage(Stage.ENTRY)
            launchCamera()
        }

        // updateSummary runs with every selection null, so See Yourself starts disabled at 0.45
        // alpha.
        showStage(Stage.ENTRY)
        updateSummary()
    }

    /** Show exactly one stage card and scroll back to the top. */
    private fun showStage(stage: Stage) {
        stageEntry.visibility = if (stage == Stage.ENTRY) View.VISIBLE else View.GONE
        stageSuggest.visibility = if (stage == Stage.SUGGEST) View.VISIBLE else View.GONE
        stageResult.visibility = if (stage == Stage.RESULT) View.VISIBLE else View.GONE
        // Sticky primary action only exists on the suggest stage.
        actionBar.visibility = if (stage == Stage.SUGGEST) View.VISIBLE else View.GONE
        // Posted so the scroll runs after the visibility changes above have been handled by the
        // view system.
        scroll.post { scroll.scrollTo(0, 0) }
    }

    // ----------------------------------------------------------------------
    // Photo intake
    // ----------------------------------------------------------------------

    private fun launchCamera() {
        studioCameraLauncher.launch(Intent(this, StudioCameraActivity::class.java))
    }

    /** Stock-camera fallback, requested by the custom camera. */
    private fun launchTakePictureFallback() {
        // Each fallback shot gets its own file in cacheDir/captures, named by the current time in
        // milliseconds; mkdirs creates the folder on first use.
        val f = File(File(cacheDir, "captures").apply { mkdirs() }, "ai_photo_${System.currentTimeMillis()}.jpg")
        pendingCaptureFile = f
        // The camera app writes through a content URI from the FileProvider with this authority;
        // getUriForFile throws if no provider with that authority covers the file's folder.
        val uri = FileProvider.getUriForFile(this, "com.dravozo.app.fileprovider", f)
        captureLauncher.launch(uri)
    }

    /**
     * Every intake path ends here on the main thread with a URI that contentResolver can open,
     * whether a content URI or a file URI.
     */
    private fun onPhotoChosen(uri: Uri) {
        // Capped at 2048 px on the long edge for display and face detection; null means the stream
        // could not be opened or decoded.
        val bmp = decodeBitmap(uri, maxEdge = 2048)
        if (bmp == null) {
            Toast.makeText(this, "Could not read that photo — try another one", Toast.LENGTH_LONG).show()
            return
        }
        // Stored only after a successful decode, so an unreadable pick keeps the previous photo
        // for See Yourself.
        photoUri = uri
        imgSalonPhoto.setImageBitmap(bmp)
        tvEntryStatus.visibility = View.VISIBLE
        tvEntryStatus.text = "🔍 Finding your face…"
        analyzePhoto(bmp)
    }

    /**
     * Face detection (contour mode, -> FaceShapeAnalyzer) on-device to read
     * the face shape of the largest face. A photo with no readable face stays
     * on the entry stage with a retake hint instead of guessing a style.
     */
    private fun analyzePhoto(bmp: Bitmap) {
        // Accurate mode with all contours is needed because FaceShapeAnalyzer reads the FACE
        // contour points; setMinFaceSize(0.15f) makes ML Kit skip faces narrower than 15% of the
        // image width.
        val det = detector ?: FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.15f)
                .build()
        ).also { detector = it }

        // Rotation 0 is correct here because decodeBitmap has already applied the EXIF orientation
        // to the pixels.
        det.process(InputImage.fromBitmap(bmp, 0))
            .addOnSuccessListener { faces ->
                val face = faces.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
                // The face with the largest bounding-box area wins, e.g. a 200×300 box (60000)
                // over a 250×200 box (50000); no faces, or a face without a FACE contour, leaves
                // the analysis null.
                val contour = face?.getContour(FaceContour.FACE)?.points
                val analysis = if (contour.isNullOrEmpty()) null
                else FaceShapeAnalyzer.analyze(contour)
                // An empty result and a detector failure both end in onScanFailed, which keeps the
                // entry stage instead of guessing a shape.
                if (analysis == null) onScanFailed() else onShapeReady(analysis.shape)
            }
            .addOnFailureListener { onScanFailed() }
    }

    /**
     * Reached from the detector's success listener, which runs on the main thread, so the views
     * are updated directly.
     */
    private fun onShapeReady(shapeName: String) {
        shape = shapeName
        // Remember the last detected shape.
        getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            .edit().putString("last_shape", shapeName).apply()
        tvEntryStatus.visibility = View.GONE
        tvSalonShape.text = "Your face shape: $shapeName — the styles that suit you best:"
        // Rebuilding the rows resets every selection, so each new photo starts with all five rows
        // on None.
        buildRows(shapeName)
        showStage(Stage.SUGGEST)
    }

    private fun onScanFailed() {
        // The hint stays on the entry card as well as in the toast, so it is still readable after
        // the toast fades.
        tvEntryStatus.visibility = View.VISIBLE
        tvEntryStatus.text = "No clear face found — try a front-facing photo in good light."
        Toast.makeText(
            this, "No clear face found in that photo — try a front-facing photo in good light",
            Toast.LENGTH_LONG
        ).show()
    }

    /** Bounded decode with inSampleSize + EXIF rotation, then a final downscale
     *  so the long edge is at most `maxEdge`. */
    private fun decodeBitmap(uri: Uri, maxEdge: Int): Bitmap? {
        // First pass reads only the dimensions (inJustDecodeBounds), so no pixel memory is
        // allocated; an unopenable stream returns null here.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        } catch (e: Exception) {
            return null
        }
        // A stream that is not a decodable image leaves the bounds non-positive, which is treated
        // as unreadable.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sample = 1
        val longEdge = maxOf(bounds.outWidth, bounds.outHeight)
        // inSampleSize grows in powers of two. A 4000×3000 photo with maxEdge 2048 stops at sample
        // 2 (2000 ≤ 2048), and with maxEdge 1536 at sample 4 (1000). The loop uses integer
        // division, so 4097 / 2 = 2048 passes it.
        while (longEdge / sample > maxEdge) sample *= 2

        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val sampled = try {
            // A fresh stream is opened because use closed the one the bounds pass read.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        } catch (e: Exception) {
            null
        } ?: return null

        // Rotation runs on the sampled bitmap before the size check, so the check sees the rotated
        // width and height.
        var result = applyExifRotation(uri, sampled)
        val max = maxOf(result.width, result.height)
        // Checks the real decoded size after sampling and rotation. A 2100 px long edge gives
        // scale 2048/2100 ≈ 0.975; each side is truncated to an Int and kept at least 1 px.
        if (max > maxEdge) {
            val scale = maxEdge.toFloat() / max
            result = Bitmap.createScaledBitmap(
                result,
                (result.width * scale).toInt().coerceAtLeast(1),
                (result.height * scale).toInt().coerceAtLeast(1),
                true
            )
        }
        return result
    }

    /**
     * Reads the EXIF orientation from another stream on the same URI; a read error or a missing
     * stream falls back to ORIENTATION_NORMAL, which returns the bitmap unchanged.
     */
    private fun applyExifRotation(uri: Uri, bmp: Bitmap): Bitmap {
        val orientation = try {
            contentResolver.openInputStream(uri)?.use { stream ->
                ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                )
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val matrix = Matrix()
        // Handles three rotations and a horizontal flip; any other orientation value, such as a
        // vertical flip or a transpose, returns the original bitmap.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            else -> return bmp
        }
        // If the transformed copy cannot be built, the unrotated bitmap is used rather than
        // failing the decode.
        return try {
            Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        } catch (e: Exception) {
            bmp
        }
    }

    // ----------------------------------------------------------------------
    // Suggestion rows — hair / beard / moustache / lashes / eyebrows.
    // Every row opens with a "None" card (style off in the combined AI call).
    // ----------------------------------------------------------------------

    private fun buildRows(shape: String) {
        // Selections are cleared before the cards are rebuilt, so none can point at a style the
        // new shape no longer lists.
        selHair = null
        selBeard = null
        selStache = null
        selLash = null
        selBrow = null

        rowHair.removeAllViews(); hairCards.clear()
        // The None card is added first in each row, so the first entry of every card list carries
        // NONE_TAG.
        rowHair.addView(makeNoneCard { pickHair(null) }.also { hairCards.add(it) })
        // Hairstyles arrive ranked; index 0 is the face-shape pick and is the only card in the row
        // that shows the TRY THIS badge. Its preview base comes from the style's group.
        SalonSuggestions.hairstyles(shape).forEachIndexed { index, pick ->
            val card = makeStyleCard(
                name = pick.name, pct = pick.percent, isPick = index == 0,
                kind = StylePreview.Kind.HAIR, styleId = pick.id,
                base = StylePreview.baseFor(pick.def.group),
                photoCapable = true
            ) { pickHair(pick) }
            rowHair.addView(card); hairCards.add(card)
        }

        rowBeard.removeAllViews(); beardCards.clear()
        rowBeard.addView(makeNoneCard { pickBeard(null) }.also { beardCards.add(it) })
        // Beards and moustaches arrive as (definition, percent) pairs and use the MALE preview
        // base.
        SalonSuggestions.beards(shape).forEachIndexed { index, (def, pct) ->
            val card = makeStyleCard(
                name = def.name, pct = pct, isPick = index == 0,
                kind = StylePreview.Kind.BEARD, styleId = def.id,
                base = StylePreview.Base.MALE, photoCapable = true
            ) { pickBeard(def) }
            rowBeard.addView(card); beardCards.add(card)
        }

        rowStache.removeAllViews(); stacheCards.clear()
        rowStache.addView(makeNoneCard { pickStache(null) }.also { stacheCards.add(it) })
        SalonSuggestions.mustaches(shape).forEachIndexed { index, (def, pct) ->
            val card = makeStyleCard(
                name = def.name, pct = pct, isPick = index == 0,
                kind = StylePreview.Kind.MUSTACHE, styleId = def.id,
                base = StylePreview.Base.MALE, photoCapable = true
            ) { pickStache(def) }
            rowStache.addView(card); stacheCards.add(card)
        }

        rowLash.removeAllViews(); lashCards.clear()
        rowLash.addView(makeNoneCard { pickLash(null) }.also { lashCards.add(it) })
        // Lashes and brows come from fixed lists that do not depend on the shape, with no match
        // percentage or badge.
        SalonExtras.LASHES.forEach { lash ->
            val card = makeExtraCard(lash.id, lash.name, "👁️") { pickLash(lash) }
            rowLash.addView(card); lashCards.add(card)
        }

        rowBrow.removeAllViews(); browCards.clear()
        rowBrow.addView(makeNoneCard { pickBrow(null) }.also { browCards.add(it) })
        SalonExtras.BROWS.forEach { brow ->
            val card = makeExtraCard(brow.id, brow.name, "◠") { pickBrow(brow) }
            rowBrow.addView(card); browCards.add(card)
        }

        // With every selection null, this highlights the None card in each row, and updateSummary
        // disables See Yourself.
        refreshAllRows()
        updateSummary()
    }

    private fun pickHair(sug: SalonSuggestions.HairSuggestion?) {
        // Tapping the selected card again turns the row off: with hair "A" selected, tapping "A"
        // gives null. Tapping None always gives null because its argument is null. The other four
        // pick methods toggle the same way on their own ids.
        selHair = if (selHair?.id == sug?.id) null else sug
        refreshRow(hairCards, selHair?.id)
        updateSummary()
    }

    private fun pickBeard(beard: TryOnCatalog.BeardDef?) {
        selBeard = if (selBeard?.id == beard?.id) null else beard
        refreshRow(beardCards, selBeard?.id)
        updateSummary()
    }

    private fun pickStache(stache: TryOnCatalog.StacheDef?) {
        selStache = if (selStache?.id == stache?.id) null else stache
        refreshRow(stacheCards, selStache?.id)
        updateSummary()
    }

    private fun pickLash(lash: SalonExtras.ExtraStyle?) {
        selLash = if (selLash?.id == lash?.id) null else lash
        refreshRow(lashCards, selLash?.id)
        updateSummary()
    }

    private fun pickBrow(brow: SalonExtras.ExtraStyle?) {
        selBrow = if (selBrow?.id == brow?.id) null else brow
        refreshRow(browCards, selBrow?.id)
        updateSummary()
    }

    /**
     * Marks the cards whose tag equals the selected id, or the None card when nothing is selected;
     * isSelected sets the view's selected state, which the card background can reflect.
     */
    private fun refreshRow(cards: List<LinearLayout>, selectedId: String?) {
        val active = selectedId ?: NONE_TAG
        cards.forEach { it.isSelected = it.tag == active }
    }

    private fun refreshAllRows() {
        refreshRow(hairCards, selHair?.id)
        refreshRow(beardCards, selBeard?.id)
        refreshRow(stacheCards, selStache?.id)
        refreshRow(lashCards, selLash?.id)
        refreshRow(browCards, selBrow?.id)
    }

    /**
     * Lists the selected names in row order, hair first and brows last, joined with " · ".
     */
    private fun updateSummary() {
        val parts = listOfNotNull(
            selHair?.name, selBeard?.name, selStache?.name, selLash?.name, selBrow?.name
        )
        tvSummary.text = if (parts.isEmpty()) {
            "Tap any style to build your look — every row is optional, and None means off."
        } else {
            "Your look: " + parts.joinToString(" · ")
        }
        // While a request runs, setBusy owns the button state, so a pick made during the request
        // cannot enable See Yourself again.
        if (!busy) {
            // See Yourself is only enabled once at least one style is picked.
            btnSeeYourself.isEnabled = parts.isNotEmpty()
            btnSeeYourself.alpha = if (parts.isNotEmpty()) 1f else 0.45f
        }
    }

    // ----------------------------------------------------------------------
    // Style cards
    // ----------------------------------------------------------------------

    private fun cardShell(tag: String, onClick: () -> Unit): LinearLayout {
        // Shared card frame. The tag holds the style id or NONE_TAG, which refreshRow uses to find
        // the selected card, and the 8 dp end margin spaces the cards in the row.
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundResource(R.drawable.bg_gender_card)
            setPadding(dp(8), dp(8), dp(8), dp(9))
            minimumWidth = dp(104)
            this.tag = tag
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = dp(8) }
            setOnClickListener { onClick() }
        }
    }

    /**
     * At most two lines, so a long style name wraps and is then cut off.
     */
    private fun nameText(name: String): TextView = TextView(this).apply {
        text = name
        textSize = 13f
        setTextColor(ContextCompat.getColor(this@SalonActivity, R.color.ink))
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER
        maxLines = 2
        setPadding(0, dp(6), 0, 0)
    }

    private fun subText(text: String, colorRes: Int): TextView = TextView(this).apply {
        this.text = text
        textSize = 11f
        setTextColor(ContextCompat.getColor(this@SalonActivity, colorRes))
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER
        setPadding(0, dp(3), 0, 0)
    }

    /** Row card: the style preview (a cached photo when one exists), name,
     *  match %, and the green "⭐ TRY THIS" badge on the face-shape pick.
     *  The badge row is always laid out (invisible) so every card aligns. */
    private fun makeStyleCard(
        name: String,
        pct: Int,
        isPick: Boolean,
        kind: StylePreview.Kind,
        styleId: String,
        base: StylePreview.Base,
        photoCapable: Boolean,
        onClick: () -> Unit
    ): LinearLayout {
        // The card itself is tagged with the style id; the preview image gets its own tag in
        // loadCachedPhoto.
        val card = cardShell(styleId, onClick)
        // 88 × 110 dp is the preview slot; the extra and None cards use the same slot size so all
        // cards in a row line up.
        val iconSize = dp(88)
        val icon = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(iconSize, dp(110))
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "$name preview"
        }
        card.addView(icon)
        // The preview is bound first so the card shows something at once; when a cached photo
        // exists, it is loaded afterwards on a background thread.
        StylePreview.bind(icon, kind, styleId, base)
        if (photoCapable && PhotoPreviewCache.exists(filesDir, styleId)) {
            loadCachedPhoto(icon, styleId)
        }

        card.addView(nameText(name))
        card.addView(subText("$pct% match", R.color.primary_dark))

        card.addView(TextView(this).apply {
            text = "⭐ TRY THIS"
            textSize = 9f
            setTextColor(ContextCompat.getColor(this@SalonActivity, R.color.good))
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setPadding(0, dp(3), 0, 0)
            // INVISIBLE rather than GONE keeps the badge's height on every card.
            visibility = if (isPick) View.VISIBLE else View.INVISIBLE
        })
        return card
    }

    /** Lash/eyebrow cards get a bold hint glyph plus an "Optional extra"
     *  label so they read as add-ons, not main styles. */
    private fun makeExtraCard(
        id: String,
        name: String,
        glyph: String,
        onClick: () -> Unit
    ): LinearLayout {
        val card = cardShell(id, onClick)
        card.addView(TextView(this).apply {
            text = glyph
            textSize = 38f
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(dp(88), dp(110))
            setTextColor(ContextCompat.getColor(this@SalonActivity, R.color.muted))
        })
        card.addView(nameText(name))
        card.addView(subText("Optional extra", R.color.muted))
        // Invisible badge slot so extras align with the style cards.
        card.addView(TextView(this).apply {
            text = " "
            textSize = 9f
            setPadding(0, dp(3), 0, 0)
            visibility = View.INVISIBLE
        })
        return card
    }

    /** "None" card for the optional hair, beard, moustache, lash and brow
     *  rows: a bold ✕ in the photo slot so it reads as "this item is off",
     *  not as a style. The shell's tap-to-select highlight marks it active,
     *  and the combined AI call then omits that item. */
    private fun makeNoneCard(onClick: () -> Unit): LinearLayout {
        // Tagged with NONE_TAG, which refreshRow treats as the selected id whenever the row's
        // selection is null.
        val card = cardShell(NONE_TAG, onClick)
        card.addView(TextView(this).apply {
            text = "✕"
            textSize = 34f
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(dp(88), dp(110))
            setTextColor(ContextCompat.getColor(this@SalonActivity, R.color.muted))
        })
        card.addView(nameText("None"))
        card.addView(subText("Off", R.color.muted))
        // Invisible badge slot so None aligns with the style cards.
        card.addView(TextView(this).apply {
            text = " "
            textSize = 9f
            setPadding(0, dp(3), 0, 0)
            visibility = View.INVISIBLE
        })
        return card
    }

    /** Show the cached preview photo for this style, decoded off the main
     *  thread. The view tag guards against the view having been rebound. */
    private fun loadCachedPhoto(imageView: ImageView, styleId: String) {
        // The tag records which style this view is waiting for; CachedPhotoLoader gets the same
        // style id along with the view.
        imageView.tag = "photo:$styleId"
        val file = PhotoPreviewCache.fileFor(filesDir, styleId)
        // Each cached preview is read on its own new thread.
        thread(block = CachedPhotoLoader(file, this, imageView, styleId))
    }

    /**
     * Converts dp to pixels with truncation, e.g. at density 2.75, 8 dp gives 22 px and 104 dp
     * gives 286 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    // ----------------------------------------------------------------------
    // See Yourself — combined-style Replicate edit
    // ----------------------------------------------------------------------

    private fun token(): String? =
        getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            .getString("replicate_token", null)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Reads the ai_engine preference, with "nano" when unset, and passes it to AiEngine.normalize;
     * runPrediction reads it once per request.
     */
    private fun engineSelection(): String =
        AiEngine.normalize(
            getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
                .getString("ai_engine", "nano")
        )

    /**
     * explain adds step-by-step setup text; onSeeYourself passes true when no usable token is
     * stored.
     */
    private fun showTokenDialog(explain: Boolean) {
        val input = EditText(this).apply {
            hint = "r8_…"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            // Prefills any stored token and puts the cursor after it.
            setText(token().orEmpty())
            setSelection(text.length)
        }
        val wrapper = FrameLayout(this).apply {
            setPadding(dp(20), dp(8), dp(20), 0)
            addView(input)
        }
        val message = if (explain) {
            "To create AI photos, FaceStyle needs your Replicate API " +
                "token.\n\n1. Create a free account at replicate.com\n" +
                "2. Open Account settings → API tokens and copy your token\n" +
                "3. Paste it here — it is stored only on this phone."
        } else {
            "Paste your Replicate API token (replicate.com → Account settings → " +
                "API tokens). It is stored only on this phone."
        }
        AlertDialog.Builder(this)
            .setTitle("Replicate API token")
            .setMessage(message)
            .setView(wrapper)
            .setPositiveButton("Save") { _, _ ->
                val value = input.text.toString().trim()
                // The trimmed value is saved even when empty; token() turns a blank value into
                // null, so the next See Yourself tap opens this dialog again.
                getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
                    .edit().putString("replicate_token", value).apply()
                if (value.isNotEmpty()) {
                    Toast.makeText(this, "Token saved", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Checks run in order: busy, token, photo, prompt. Each failure returns before setBusy, so the
     * button stays usable.
     */
    private fun onSeeYourself() {
        if (busy) return
        val tk = token()
        if (tk == null) {
            showTokenDialog(explain = true)
            return
        }
        val photo = photoUri
        if (photo == null) {
            Toast.makeText(this, "Take or pick a photo first", Toast.LENGTH_SHORT).show()
            return
        }
        val hair = selHair
        // A hair pick flagged isGallery sends null as the engine hairstyle, leaving only its
        // gallery value; other hair picks send their def along with gallery.
        val engineHair = if (hair != null && !hair.isGallery) hair.def else null
        val prompt = SalonPrompt.compose(
            engineHair,
            hair?.gallery,
            selBeard,
            selStache,
            selLash,
            selBrow
        )
        // A null prompt is treated as no style picked.
        if (prompt == null) {
            Toast.makeText(this, "Pick at least one style first", Toast.LENGTH_SHORT).show()
            return
        }

        // busy is set before the thread starts, so a second tap returns at the first check.
        setBusy(true, "Preparing your photo…")
        thread {
            try {
                // The upload is decoded with a 1536 px long edge, smaller than the 2048 px used
                // for analysis, then compressed to JPEG at quality 90.
                val bmp = decodeBitmap(photo, maxEdge = 1536)
                    ?: throw AiError("Could not read that photo — try another one")
                val stream = ByteArrayOutputStream()
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                // NO_WRAP keeps the Base64 text on one line so it can go into a data URI.
                val inputB64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)

                runOnUiThread {
                    // The busy check skips the status update if the request has already been
                    // marked finished.
                    if (busy) tvStatus.text = "Creating your AI photo… (about 10–30 seconds)"
                }
                val outputUrl = runPrediction(tk, prompt, inputB64)

                runOnUiThread {
                    if (busy) tvStatus.text = "Downloading your photo…"
                }
                val bytes = downloadBytes(outputUrl)
                // A null decode means the downloaded bytes were not an image; this becomes a
                // user-facing AiError.
                val resultBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw AiError("The AI returned an unreadable image — please try again")

                // The result state is changed on the main thread: the bitmap is kept for saving,
                // busy is cleared and the result stage is shown.
                runOnUiThread {
                    resultBitmap = resultBmp
                    imgResult.setImageBitmap(resultBmp)
                    setBusy(false, null)
                    showStage(Stage.RESULT)
                }
            } catch (e: AiError) {
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                // Any other exception, such as a JSON parse failure, gets the generic connection
                // message with the exception's class name appended.
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(
                        this,
                        "No connection — check internet and retry (${e.javaClass.simpleName})",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * The button is enabled only when not busy and at least one row is on; alpha 0.45 marks it
     * disabled.
     */
    private fun setBusy(on: Boolean, status: String?) {
        busy = on
        progress.visibility = if (on) View.VISIBLE else View.GONE
        tvStatus.visibility = if (on) View.VISIBLE else View.GONE
        if (status != null) tvStatus.text = status
        btnSeeYourself.isEnabled = !on && hasSelection()
        btnSeeYourself.alpha = if (btnSeeYourself.isEnabled) 1f else 0.45f
    }

    private fun hasSelection(): Boolean =
        selHair != null || selBeard != null || selStache != null ||
            selLash != null || selBrow != null

    /** Create + poll a Replicate prediction (flux-kontext-pro, or nano-banana
     *  when the engine setting selects it). Returns the output image URL. */
    private fun runPrediction(token: String, prompt: String, imageB64: String): String {
        // The engine setting picks the model; both paths return the output image URL.
        if (AiEngine.useNanoForSingle(engineSelection())) {
            return runNanoPrediction(token, prompt, imageB64)
        }
        // Create input for FLUX_MODEL_URL: one input_image data URI, output aspect matching the
        // input, JPEG output and safety_tolerance 2.
        val input = JSONObject().apply {
            put("prompt", prompt)
            put("input_image", "data:image/jpeg;base64,$imageB64")
            put("aspect_ratio", "match_input_image")
            put("output_format", "jpg")
            put("safety_tolerance", 2)
        }
        val createBody = JSONObject().apply { put("input", input) }

        // The POST carries Prefer: wait and a 120 s read timeout, so its reply may already be
        // finished; the loop below then returns at once on "succeeded".
        var (status, json) = httpJson("POST", ReplicateCalls.apiUrl(this, FLUX_MODEL_URL), token, createBody, 120000)
        // 401/403 means a token problem and 429 means busy. Any other non-2xx reports the body's
        // detail or title, or else the HTTP code; a non-JSON body reaches here as detail text from
        // httpJson.
        when {
            status == 401 || status == 403 ->
                throw AiError("Token problem — check your Replicate token in Settings")
            status == 429 ->
                throw AiError("Replicate is busy — wait a minute and try again")
            status !in 200..299 -> {
                val detail = json.optString("detail").ifBlank { json.optString("title") }
                throw AiError(
                    if (detail.isNotBlank()) "Replicate error: $detail"
                    else "Replicate error (HTTP $status) — please try again"
                )
            }
        }

        // polls counts loop passes, including passes that got a 429.
        var polls = 0
        var lastState = ""
        while (true) {
            // lastState keeps the status of the reply examined in this pass, which the
            // blank-status check uses after the next GET.
            when (json.optString("status").also { lastState = it }) {
                "succeeded" -> return extractOutputUrl(json)
                    ?: throw AiError("The AI finished but returned no image — please try again")
                "failed", "canceled" -> throw AiError(
                    "The AI could not create this photo: " + json.optString("error")
                        .ifBlank { "unknown error" }
                )
            }
            // The 31st pass throws, so at most 30 GETs run, each after a 3 s sleep: about 90 s of
            // waiting plus request time.
            polls++
            if (polls > 30) throw AiError("The AI is taking too long — please try again")

            // Polls the URL the reply gives under urls.get; a missing or blank value falls back to
            // the model URL.
            val getUrl = json.optJSONObject("urls")?.optString("get")?.ifBlank { null }
                ?: ReplicateCalls.apiUrl(this, FLUX_MODEL_URL)
            Thread.sleep(3000)
            val (s, j) = httpJson("GET", getUrl, token, null, 30000)
            // A 429 while polling keeps the previous reply and tries again; the pass still counts
            // toward the limit of 30.
            if (s == 429) continue
            if (s !in 200..299) {
                throw AiError("Replicate error (HTTP $s) — please try again")
            }
            // A sane reply carries a status; seeing none across several polls
            // means this is not a Replicate prediction.
            if (lastState.isBlank() && polls > 4) {
                throw AiError("Unexpected reply from Replicate — please try again")
            }
            // Only a successful GET replaces the reply examined at the top of the loop.
            json = j
        }
    }

    /**
     * Same create-and-poll steps as runPrediction, against NANO_MODEL_URL; its input sends the
     * image as a one-element image_input array and sets no safety_tolerance.
     */
    private fun runNanoPrediction(token: String, prompt: String, imageB64: String): String {
        val input = JSONObject().apply {
            put("prompt", prompt)
            put("image_input", JSONArray().put("data:image/jpeg;base64,$imageB64"))
            put("aspect_ratio", "match_input_image")
            put("output_format", "jpg")
        }
        val createBody = JSONObject().apply { put("input", input) }

        var (status, json) = httpJson("POST", ReplicateCalls.apiUrl(this, NANO_MODEL_URL), token, createBody, 120000)
        when {
            status == 401 || status == 403 ->
                throw AiError("Token problem — check your Replicate token in Settings")
            status == 429 ->
                throw AiError("Replicate is busy — wait a minute and try again")
            status !in 200..299 -> {
                val detail = json.optString("detail").ifBlank { json.optString("title") }
                throw AiError(
                    if (detail.isNotBlank()) "Replicate error: $detail"
                    else "Replicate error (HTTP $status) — please try again"
                )
            }
        }

        var polls = 0
        var lastState = ""
        while (true) {
            when (json.optString("status").also { lastState = it }) {
                "succeeded" -> return extractOutputUrl(json)
                    ?: throw AiError("The AI finished but returned no image — please try again")
                "failed", "canceled" -> throw AiError(
                    "The AI could not create this photo: " + json.optString("error")
                        .ifBlank { "unknown error" }
                )
            }
            polls++
            if (polls > 30) throw AiError("The AI is taking too long — please try again")

            val getUrl = json.optJSONObject("urls")?.optString("get")?.ifBlank { null }
                ?: ReplicateCalls.apiUrl(this, NANO_MODEL_URL)
            Thread.sleep(3000)
            val (s, j) = httpJson("GET", getUrl, token, null, 30000)
            if (s == 429) continue
            if (s !in 200..299) {
                throw AiError("Replicate error (HTTP $s) — please try again")
            }
            // lastState is the status seen at the top of this pass, so from the fifth pass on, a
            // blank status in the previous reply ends polling.
            if (lastState.isBlank() && polls > 4) {
                throw AiError("Unexpected reply from Replicate — please try again")
            }
            json = j
        }
    }

    /** The output is either a bare URL string or a list whose first entry
     *  is the URL. */
    private fun extractOutputUrl(json: JSONObject): String? {
        // A missing output returns null, which both callers turn into a "no image" error.
        val output = json.opt("output") ?: return null
        // A string is returned as it is; ["a", "b"] gives "a"; [] or [""] gives null, and so does
        // any other type.
        return when (output) {
            is String -> output
            is JSONArray -> output.optString(0).ifBlank { null }
            else -> null
        }
    }

    /**
     * One HTTP round-trip returning the status and the JSON body. A body that
     * is not JSON is wrapped as {"detail": first 200 chars}; network failures
     * throw [AiError] with a clear status line.
     */
    private fun httpJson(
        method: String,
        url: String,
        token: String,
        body: JSONObject?,
        readTimeoutMs: Int
    ): Pair<Int, JSONObject> {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 15000
            conn.readTimeout = readTimeoutMs
            // Every call sends the token as a Bearer Authorization header.
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Content-Type", "application/json")
            if (method == "POST") {
                // Prefer: wait is sent only on POST and asks the server to hold the reply instead
                // of answering at once.
                conn.setRequestProperty("Prefer", "wait")
                conn.doOutput = true
                // The JSON body is written as UTF-8 bytes.
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = conn.responseCode
            // Non-2xx replies are read from errorStream, which can be null; that gives empty text.
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // Empty or non-JSON text fails to parse and is wrapped as {"detail": up to 200 chars},
            // so an empty error body gives a blank detail and the callers fall back to the
            // HTTP-code message.
            val json = try {
                JSONObject(text)
            } catch (e: Exception) {
                JSONObject().apply { put("detail", text.take(200)) }
            }
            return status to json
        } catch (e: IOException) {
            // Only IOException is mapped here; disconnect runs in finally on every path.
            throw AiError("No connection — check internet and retry")
        } finally {
            conn.disconnect()
        }
    }

    /** Download the finished AI photo bytes from the output URL (no auth header). */
    private fun downloadBytes(url: String): ByteArray {
        // No Authorization header is sent for the output download.
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15000
            conn.readTimeout = 60000
            // A non-2xx reply makes inputStream throw an IOException, which becomes the same
            // no-connection AiError.
            return conn.inputStream.use { it.readBytes() }
        } catch (e: IOException) {
            throw AiError("No connection — check internet and retry")
        } finally {
            conn.disconnect()
        }
    }

    // ----------------------------------------------------------------------
    // Save — MediaStore on Android 10+, app pictures folder plus a media
    // scan on older versions
    // ----------------------------------------------------------------------

    private fun salonFileName(): String {
        // Names of the selected styles in row order, joined with "-", or "Look" when none is
        // selected.
        val look = listOfNotNull(
            selHair?.name, selBeard?.name, selStache?.name,
            selLash?.name, selBrow?.name
        ).joinToString("-").ifBlank { "Look" }
        // Locale.US keeps the timestamp digits ASCII whatever the device locale.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        // Each run of characters other than ASCII letters and digits becomes one dash, and dashes
        // at the ends are trimmed, e.g. "Buzz Cut-Full Beard" becomes "Buzz-Cut-Full-Beard".
        val cleanLook = look.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-')
        return "FaceStyle-Salon-$cleanLook-$stamp.jpg"
    }

    private fun saveResult() {
        val bmp = resultBitmap ?: run {
            Toast.makeText(this, "Create a photo first", Toast.LENGTH_SHORT).show()
            return
        }
        // The name is built on the main thread before the worker starts, from the selections at
        // the time of the tap.
        val fileName = salonFileName()
        thread {
            val ok = try {
                // On Android 10 (Q) and newer the image goes in as a MediaStore row under the
                // Pictures subfolder given by RELATIVE_PATH, which an app may write without a
                // storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/FaceStyle")
                    }
                    // error() throws IllegalStateException, which the catch below turns into
                    // false.
                    val itemUri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    ) ?: error("MediaStore insert failed")
                    contentResolver.openOutputStream(itemUri)?.use { os ->
                        bmp.compress(Bitmap.CompressFormat.JPEG, 95, os)
                    } ?: error("No output stream")
                    true
                } else {
                    // Older versions write into the app-specific external pictures folder, in a
                    // subfolder that mkdirs creates on first use.
                    val dir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FaceStyle")
                        .apply { mkdirs() }
                    val file = File(dir, fileName)
                    FileOutputStream(file).use { os ->
                        bmp.compress(Bitmap.CompressFormat.JPEG, 95, os)
                    }
                    // Let the media scanner index the new file.
                    MediaScannerConnection.scanFile(
                        this, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null
                    )
                    true
                }
            } catch (e: Exception) {
                // A failure on either path ends in the "Could not save" toast.
                false
            }
            runOnUiThread {
                Toast.makeText(
                    this,
                    if (ok) "Saved to gallery ✓ — show it at the salon" else "Could not save the photo",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the detector if an analysis created one.
        detector?.close()
    }

    companion object {
        /** Intent extra key for the gender. */
        const val EXTRA_GENDER = "gender"

        /**
         * Create endpoints for the two models; the matching prediction method also polls them when
         * a reply has no urls.get.
         */
        private const val FLUX_MODEL_URL =
            "https://api.replicate.com/v1/models/black-forest-labs/flux-kontext-pro/predictions"
        private const val NANO_MODEL_URL =
            "https://api.replicate.com/v1/models/google/nano-banana/predictions"

        /** Tag marking the optional "None" card in each row. */
        private const val NONE_TAG = "none"
    }
}
