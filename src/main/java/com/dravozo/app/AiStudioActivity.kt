/*
 * Edits a user's photo with the Replicate prediction service and then shows, saves or shares the
 * returned image. The prompt comes from the current studio mode and its chip selections, and some
 * modes also send a second image. Every chip row is built in code and paired with a list of its
 * views, each tagged with an id. refreshChipStates compares those tags with fields such as
 * selectedHairId, mode or wardrobeCategory to mark the selection and the best-fit badge. onCreate
 * binds the views, builds the rows, applies the intent extras and may start a generation at once.
 * onGenerate checks the inputs, and composeAndGenerate builds the prompt on the UI thread before
 * encoding, predicting and downloading on a worker thread. A separate pipeline renders per-style
 * sample photos from a bundled base portrait and keeps them in internal storage. The flags busy,
 * photoBusy and batchRunning stop these jobs from overlapping and drive the shared spinner and
 * Generate button.
 */
package com.dravozo.app

import android.content.ActivityNotFoundException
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
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * AI Studio screen: a mode row with per-mode pickers, style cards with match
 * percentages and photo previews, and a section → category → outfit wardrobe picker.
 *
 * AI FACE STUDIO — one photo plus a chosen mode and idea → a new edited photo.
 *
 *  - HAIR — change the hair while the person stays the same
 *  - FUN modes — scene, age, mood and outfit changes
 *  - DOUBLE PHOTO (Duo) — a mood and a scene picked from chip rows
 *  - COMBO — a hair change plus optional age, mood, scene and outfit, in ONE shot
 *
 * Idea boxes take voice input with an English ⇄ اردو microphone switch.
 */
class AiStudioActivity : AppCompatActivity() {

    /**
     * Names of the preference file, its keys and the intent extras this screen reads. Their values
     * match the string literals that onCreate and the preference helpers below use directly, so a
     * rename must change both places.
     */
    companion object {
        const val KEY_PREVIEW_V2_PURGED = "preview_cache_v2_purged"
        const val PREFS = "facestyle_prefs"
        const val KEY_TOKEN = "replicate_token"
        const val KEY_LAST_SHAPE = "last_shape"
        internal const val NANO_URL = "https://api.replicate.com/v1/models/google/nano-banana/predictions"
        internal const val MODEL_URL = "https://api.replicate.com/v1/models/black-forest-labs/flux-kontext-pro/predictions"
        const val EXTRA_MODE = "initial_mode"
        const val EXTRA_GENDER = "gender"
        const val EXTRA_SHAPE = "shape"
        const val EXTRA_LIBRARY_NAME = "library_style_name"
        const val EXTRA_LIBRARY_PHOTO = "library_photo_path"
        const val EXTRA_LIBRARY_REF = "library_ref_path"
        const val EXTRA_LIBRARY_FACIAL = "library_facial"
        private const val KEY_SPEECH_URDU = "speech_urdu"  // which mic language
    }

    /**
     * Face shape taken from the intent or from the last saved scan, kept only when it is one of
     * TryOnCatalog.SHAPES. While it is null, AI Pick is hidden, match lines show a dash and no
     * card gets the best-fit badge.
     */
    private var shape: String? = null
    /**
     * Source of the main photo. setPhoto sets it before decoding and puts it back to null when the
     * image cannot be read, so onGenerate never starts from an unreadable photo.
     */
    private var photoUri: Uri? = null
    private var originalBitmap: Bitmap? = null
    /**
     * True only when the reference style came from the Style Library extras. It chooses the
     * library prompts in composeAndGenerate and the summary text shown after the result. Picking a
     * style photo by hand or tapping the clear button resets it.
     */
    private var libraryMode = false
    private var libraryFacial = false
    private var libraryStyleName: String? = null

    // Hairstyle picker
    private var group: TryOnCatalog.Group = TryOnCatalog.Group.MEN
    /**
     * Id of the highlighted hairstyle card. It may come from GalleryCatalog, TrendingCatalog or
     * TryOnCatalog; composeAndGenerate resolves it through GalleryCatalog first and falls back to
     * TryOnCatalog.
     */
    private var selectedHairId: String? = null
    /**
     * "none" is the id of the catalog's no-beard and no-moustache entries, so these defaults
     * select those cards.
     */
    private var selectedBeardId: String = "none"
    private var selectedStacheId: String = "none"

    // Mode selection
    private var mode: AiModes.StudioMode = AiModes.StudioMode.HAIR
    /**
     * The Age mode and the Gender mode each keep their own age, so switching modes keeps both
     * choices. Their chips are tagged with the number as text, which is how selectAge and
     * selectGenderAge find them again.
     */
    private var selectedAge = 30
    private var selectedGenderAge = 30
    // AI Trends: scene background + mood presets
    private var selectedSceneIndex = 0
    private var selectedMoodIndex = 0
    private var selectedSceneMoodIndex = -1        // AI Trends scene preset (-1 = none)
    private var selectedFamousIndex = -1           // Famous person (-1 = none)
    /**
     * Null means the first photo's own place. Otherwise it holds a preset scene or a famous place,
     * and duoSceneTag tells the two apart to find the matching chip.
     */
    private var duoScene: AiModes.Scene? = null
    private var duoMoodIndex = -1
    private var duoUri: Uri? = null                // second person for couple photos
    /**
     * wardrobeCategory must always name a category of wardrobeSection, because
     * buildWardrobeOutfitChips looks it up with first and throws otherwise. Both start in the
     * Women section, and selectWardrobeSection resets the category whenever the section changes.
     */
    private var wardrobeSection: WardrobeCatalog.Section = WardrobeCatalog.Section.WOMEN
    private var wardrobeCategory: String = WardrobeCatalog.WOMEN.first().name
    private var selectedOutfit: WardrobeCatalog.Outfit? = null
    /**
     * Null until a gender chip is tapped. onGenerate blocks the Gender mode while it is null, and
     * that check is what lets composeAndGenerate use the value with !!.
     */
    private var selectedGender: AiModes.GenderTarget? = null
    private var customBgUri: Uri? = null           // user-supplied custom background photo
    private var refStyleUri: Uri? = null           // real style photo to copy a hairstyle from
    /**
     * Set while one style preview is being generated. onPhotoButton and onLoadAllPhotos refuse to
     * start another preview while it is true.
     */
    @Volatile private var photoBusy = false        // a photo is being loaded
    // Live preview thumbnails (by id) + the preview base each was rendered from.
    internal val previewImages = HashMap<String, ImageView>()
    /**
     * Base portrait used by each registered card. generatePreviewBitmap reads it to pick the face
     * a preview is rendered on.
     */
    private val previewBases = HashMap<String, StylePreview.Base>()
    // Trending gallery section and categories
    private var section: GalleryCatalog.Section = GalleryCatalog.Section.MEN
    private var womenCategory: String = GalleryCatalog.WOMEN_CATEGORIES.first()
    private var kidsCategory: String = GalleryCatalog.KIDS_CATEGORIES.first()
    /**
     * Audience shown in the Trending section. It doubles as that section's category, so the
     * category chips and the strip both follow it.
     */
    private var trendingAudience: String = "Men"   // Trending picker audience
    // Chips registry so whole rows can be refreshed / highlighted
    private val sectionChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val catChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val groupChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val styleChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val beardChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val stacheChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val modeChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val ageChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val moodChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val genderChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val genderAgeChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val sceneChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val famousChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val sceneMoodChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val wardrobeSectionChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val wardrobeCatChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val wardrobeOutfitChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val duoMoodChips: MutableList<android.widget.LinearLayout> = ArrayList()
    private val duoSceneChips: MutableList<android.widget.LinearLayout> = ArrayList()

    /**
     * All assigned in onCreate before any builder or listener runs. Touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var modeRow: android.widget.LinearLayout
    private lateinit var scrollStyles: android.widget.HorizontalScrollView
    private lateinit var scrollGroup: View
    private lateinit var scrollCat: View
    private lateinit var ageRow: android.widget.LinearLayout
    private lateinit var moodRow: android.widget.LinearLayout
    private lateinit var pickerWardrobe: View
    private lateinit var imgOriginalThumb: android.widget.ImageView
    private lateinit var lblMainPhoto: android.widget.TextView
    private lateinit var sceneMoodRow: android.widget.LinearLayout
    private lateinit var tvEngineNote: android.widget.TextView
    internal lateinit var tvStatus: android.widget.TextView
    private lateinit var etMyIdea: android.widget.EditText
    private lateinit var btnMicIdea: android.widget.Button
    private lateinit var btnLangUrIdea: android.widget.Button
    private lateinit var btnLangEnIdea: android.widget.Button
    private lateinit var originalStrip: View
    private lateinit var resultActions: View
    private lateinit var wardrobeSectionRow: android.widget.LinearLayout
    private lateinit var wardrobeCatRow: android.widget.LinearLayout
    private lateinit var wardrobeOutfitRow: android.widget.LinearLayout
    private lateinit var btnComboWardrobe: android.widget.Button
    private lateinit var tvTokenStatus: android.widget.TextView
    private lateinit var btnEngine: android.widget.Button
    private lateinit var groupRow: android.widget.LinearLayout
    private lateinit var lblGridTitle: android.widget.TextView
    private lateinit var lblGroup: android.widget.TextView
    private lateinit var lblCategory: android.widget.TextView
    private lateinit var stacheRow: android.widget.LinearLayout
    private lateinit var sectionRow: android.widget.LinearLayout
    private lateinit var styleRow: android.widget.LinearLayout
    private lateinit var famousRow: android.widget.LinearLayout
    private lateinit var beardRow: android.widget.LinearLayout
    private lateinit var catRow: android.widget.LinearLayout
    private lateinit var genderRow: android.widget.LinearLayout
    private lateinit var genderAgeRow: android.widget.LinearLayout
    private lateinit var sceneRow: android.widget.LinearLayout
    private lateinit var pickerScene: android.view.View
    private lateinit var pickerAge: android.view.View
    private lateinit var pickerMood: android.view.View
    private lateinit var pickerDuo: android.view.View
    private lateinit var pickerGender: android.view.View
    private lateinit var pickerHair: android.view.View
    private lateinit var tvNoPhoto: android.widget.TextView
    private lateinit var tvBgStatus: android.widget.TextView
    private lateinit var tvDuoStatus: android.widget.TextView
    private lateinit var tvRefStyle: android.widget.TextView
    private lateinit var btnClearRefStyle: android.widget.Button
    private lateinit var tvShapeInfo: android.widget.TextView

    private lateinit var imgPhoto: android.widget.ImageView
    internal lateinit var btnLoadPhotos: android.widget.Button
    private lateinit var progress: android.widget.ProgressBar
    private lateinit var btnAiPick: android.widget.Button
    private lateinit var btnGenerate: android.widget.Button
    private lateinit var duoSceneRow: android.widget.LinearLayout
    private lateinit var duoMoodRow: android.widget.LinearLayout
    private lateinit var imgDuoThumb: android.widget.ImageView
    private lateinit var btnComboAge: android.widget.Button
    private lateinit var btnComboScene: android.widget.Button
    private lateinit var btnComboMood: android.widget.Button
    /**
     * Shared with the batch worker started by runPreviewBatch, which is why they are volatile. A
     * second tap on the load button sets batchCancel, and runPreviewBatch clears it at the start
     * of each run.
     */
    @Volatile internal var batchCancel = false
    @Volatile internal var batchRunning = false
    /**
     * True from setBusy(true) until the worker posts its result or error. onGenerate returns at
     * once while it is set, and the worker's status updates are dropped once it is cleared.
     */
    @Volatile private var busy = false  // a generation is in flight
    /**
     * Add-ons for a combined hair shot. Any non-null value among age, mood, scene and outfit
     * switches the hair prompt to ComboPrompt and renames the Generate button.
     */
    private var comboOutfit: WardrobeCatalog.Outfit? = null
    private var comboOutfitYoung = false   // combo outfit: false = Adult, true = Child
    /**
     * Target file of the fallback system-camera capture. It is kept so the capture callback can
     * check that the file really has content, and it is cleared after every result.
     */
    private var pendingCaptureFile: java.io.File? = null
    private var comboAge: Int? = null
    private var comboScene: AiModes.Scene? = null
    private var comboMood: AiModes.Mood? = null
    /**
     * Base portraits for previews, one for each base. loadBaseBitmap loads each one on first use
     * and reuses it for every later preview.
     */
    private var baseBitmapMan: android.graphics.Bitmap? = null
    private var baseBitmapWoman: android.graphics.Bitmap? = null


    /**
     * Last generated image. saveResult and shareResult stop with a hint while it is null.
     */
    private var resultBitmap: android.graphics.Bitmap? = null
    /**
     * Helper that holds the token, shows the token dialog and runs the prediction and download
     * calls; it is given this activity.
     */
    private val replicate = ReplicateCalls(this)

    private val speechLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // SpeechInput picks one of the recognizer's candidates; it is appended to any idea
        // already typed.
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val results = data?.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS)
            val pick = SpeechInput.chooseText(results)
            if (pick != null) {
                // Merge example: existing text "short fade" plus the pick "with beard" becomes
                // "short fade with beard". An empty box simply takes the pick.
                val existing = etMyIdea.text?.toString()?.trim().orEmpty()
                val merged = if (existing.isEmpty()) pick else "$existing $pick"
                etMyIdea.setText(merged)
                // Moves the cursor to the end, so further typing continues after the spoken words.
                etMyIdea.setSelection(etMyIdea.text?.length ?: 0)
                Toast.makeText(this, "🎤 Got it — check your words, then Create My Photo", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Gallery photo picker.
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { setPhoto(it) }
    }

    // Custom scene background photo (a place for the model, not a face to copy).
    private val bgPickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // customBgUri is set before selectScene is called. selectScene opens the picker again
            // if the custom tile is chosen while no background is set, so this order avoids a
            // second picker.
            customBgUri = uri
            tvBgStatus.text = "Background photo ready ✓ — Create My Photo will place you into it."
            selectScene(AiModes.SCENES.size) // the "Custom" tile
        }
    }

    // Real style photo to copy a hairstyle from (the user keeps their own face + body).
    private val refStyleLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                // Clearing libraryMode makes composeAndGenerate use the generic reference-style
                // prompt for this hand-picked photo instead of the Style Library prompts.
                refStyleUri = uri
                libraryMode = false
                tvRefStyle.text = "Style photo ready ✓ — tap \"Create My Photo\" to use it"
                tvRefStyle.setTextColor(android.graphics.Color.parseColor("#9FE6A0"))
                btnClearRefStyle.visibility = View.VISIBLE
            }
        }

    // Second person's photo, to put both people together in one photo.
    private val duoPickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            duoUri = uri
            tvDuoStatus.text = "Second photo ready ✓ — Create My Photo will put you together in one photo."
            // Decode a small thumbnail for the preview.
            val preview = decodeBitmap(uri, 256)
            if (preview != null) { imgDuoThumb.setImageBitmap(preview); imgDuoThumb.visibility = View.VISIBLE }
        }
    }

    // System camera capture into pendingCaptureFile.
    private val captureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { saved: Boolean ->
        val f = pendingCaptureFile
        // A success result alone is not relied on: the file must also exist and be non-empty
        // before setPhoto reads it.
        if (saved && f != null && f.exists() && f.length() > 0) {
            setPhoto(android.net.Uri.fromFile(f))
        }
        // Cleared on every outcome so a later capture result cannot reuse an old file.
        pendingCaptureFile = null
    }

    // Returns the captured photo path on RESULT_OK; result code 2 falls back to the TakePicture capture.
    private val studioCameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            // The in-app camera returns the captured file path in the "photo_path" extra. Result
            // codes other than OK and 2, such as a cancel, do nothing.
            RESULT_OK -> {
                val path = result.data?.getStringExtra("photo_path")
                val f = path?.let { java.io.File(it) }
                if (f != null && f.exists() && f.length() > 0) {
                    setPhoto(android.net.Uri.fromFile(f))
                }
            }
            2 -> {
                launchTakePictureFallback()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set; it only starts a background deletion at most once, so
        // startup is not held up by it.
        purgeLegacyPreviewCacheOnce()
        setContentView(R.layout.activity_ai_studio)
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_STUDIO)

        // Every view is looked up before any listener or builder below uses it, since they are all
        // lateinit.
        imgPhoto = findViewById(R.id.imgPhoto)
        tvNoPhoto = findViewById(R.id.tvNoPhoto)
        lblMainPhoto = findViewById(R.id.lblMainPhoto)
        originalStrip = findViewById(R.id.originalStrip)
        imgOriginalThumb = findViewById(R.id.imgOriginalThumb)
        resultActions = findViewById(R.id.resultActions)

        tvTokenStatus = findViewById(R.id.tvTokenStatus)
        tvShapeInfo = findViewById(R.id.tvShapeInfo)
        btnAiPick = findViewById(R.id.btnAiPick)
        btnGenerate = findViewById(R.id.btnGenerate)
        progress = findViewById(R.id.progress)
        tvStatus = findViewById(R.id.tvStatus)
        groupRow = findViewById(R.id.groupRow)
        styleRow = findViewById(R.id.styleRow)
        beardRow = findViewById(R.id.beardRow)
        stacheRow = findViewById(R.id.stacheRow)
        scrollStyles = findViewById(R.id.scrollStyles)
        modeRow = findViewById(R.id.modeRow)
        pickerHair = findViewById(R.id.pickerHair)
        pickerAge = findViewById(R.id.pickerAge)
        pickerMood = findViewById(R.id.pickerMood)
        pickerGender = findViewById(R.id.pickerGender)
        pickerScene = findViewById(R.id.pickerScene)
        pickerDuo = findViewById(R.id.pickerDuo)
        pickerWardrobe = findViewById(R.id.pickerWardrobe)
        wardrobeSectionRow = findViewById(R.id.wardrobeSectionRow)
        wardrobeCatRow = findViewById(R.id.wardrobeCatRow)
        wardrobeOutfitRow = findViewById(R.id.wardrobeOutfitRow)
        sceneRow = findViewById(R.id.sceneRow)
        famousRow = findViewById(R.id.famousRow)
        sceneMoodRow = findViewById(R.id.sceneMoodRow)
        tvBgStatus = findViewById(R.id.tvBgStatus)
        tvDuoStatus = findViewById(R.id.tvDuoStatus)
        imgDuoThumb = findViewById(R.id.imgDuoThumb)
        tvRefStyle = findViewById(R.id.tvRefStyle)
        btnClearRefStyle = findViewById(R.id.btnClearRefStyle)
        etMyIdea = findViewById(R.id.etMyIdea)
        btnComboAge = findViewById(R.id.btnComboAge)
        btnComboMood = findViewById(R.id.btnComboMood)
        btnComboScene = findViewById(R.id.btnComboScene)
        btnComboWardrobe = findViewById(R.id.btnComboWardrobe)
        btnMicIdea = findViewById(R.id.btnMicIdea)
        btnLangEnIdea = findViewById(R.id.btnLangEnIdea)
        btnLangUrIdea = findViewById(R.id.btnLangUrIdea)
        duoMoodRow = findViewById(R.id.duoMoodRow)
        duoSceneRow = findViewById(R.id.duoSceneRow)
        ageRow = findViewById(R.id.ageRow)
        moodRow = findViewById(R.id.moodRow)
        genderRow = findViewById(R.id.genderRow)
        genderAgeRow = findViewById(R.id.genderAgeRow)
        sectionRow = findViewById(R.id.sectionRow)
        catRow = findViewById(R.id.catRow)
        lblGroup = findViewById(R.id.lblGroup)
        scrollGroup = findViewById(R.id.scrollGroup)
        lblCategory = findViewById(R.id.lblCategory)
        scrollCat = findViewById(R.id.scrollCat)
        lblGridTitle = findViewById(R.id.lblGridTitle)
        btnLoadPhotos = findViewById(R.id.btnLoadPhotos)
        btnLoadPhotos.setOnClickListener { onLoadAllPhotos() }

        // Gender and face shape from the intent; the shape falls back to the last saved one.
        val genderArg = intent.getStringExtra("gender") ?: "men"
        // Any value other than "women", including a missing extra, selects the Men group.
        group = if (genderArg == "women") TryOnCatalog.Group.WOMEN else TryOnCatalog.Group.MEN
        // Both the intent value and the saved fallback must be in TryOnCatalog.SHAPES. An unknown
        // string leaves shape null, which turns off every shape-based hint.
        shape = intent.getStringExtra("shape")?.takeIf { it in TryOnCatalog.SHAPES }
            ?: getSharedPreferences("facestyle_prefs", MODE_PRIVATE).getString("last_shape", null)
                ?.takeIf { it in TryOnCatalog.SHAPES }

        findViewById<Button>(R.id.btnPick).setOnClickListener {
            pickLauncher.launch("image/*")
        }
        // Open the phone camera to capture a photo.
        findViewById<Button>(R.id.btnCamera).setOnClickListener {
            launchCamera()
        }
        findViewById<Button>(R.id.btnToken).setOnClickListener { showTokenDialog(false) }

        btnEngine = findViewById(R.id.btnEngine)
        tvEngineNote = findViewById(R.id.tvEngineNote)
        btnEngine.setOnClickListener { showEngineDialog() }
        // Sets the engine label and price note once at startup; the engine dialog refreshes them
        // again after each change.
        refreshEngineUi()

        // Optional background photo.
        findViewById<Button>(R.id.btnPickBackground).setOnClickListener {
            bgPickLauncher.launch("image/*")
        }

        // Optional companion photo for the duo mode.
        findViewById<Button>(R.id.btnPickDuo).setOnClickListener {
            duoPickLauncher.launch("image/*")
        }

        // ── Reference style + custom idea ──────────────────────────────
        // Pick a photo that already has the hairstyle you want.
        findViewById<Button>(R.id.btnRefStyle).setOnClickListener {
            refStyleLauncher.launch("image/*")
        }
        // Clearing also resets all three Style Library fields, so the next generation falls back
        // to the gallery, preset or idea prompts.
        btnClearRefStyle.setOnClickListener {
            refStyleUri = null
            libraryMode = false
            libraryFacial = false
            libraryStyleName = null
            tvRefStyle.text =
                "Saw a hairstyle in a photo? Use that photo as the style — or simply pick from the gallery below."
            btnClearRefStyle.visibility = View.GONE
        }
        btnComboAge.setOnClickListener { pickComboAge() }
        btnComboMood.setOnClickListener { pickComboMood() }
        btnComboScene.setOnClickListener { pickComboScene() }
        btnComboWardrobe.setOnClickListener { pickComboWardrobeSection() }
        // Speech input, in English or Urdu.
        btnMicIdea.setOnClickListener { startSpeech() }
        btnLangEnIdea.setOnClickListener { setSpeechUrdu(false) }
        btnLangUrIdea.setOnClickListener { setSpeechUrdu(true) }
        refreshSpeechToggle()

        btnGenerate.setOnClickListener { onGenerate() }

        // Save or share the generated result.
        findViewById<Button>(R.id.btnSaveResult).setOnClickListener { saveResult() }
        findViewById<Button>(R.id.btnShareResult).setOnClickListener { shareResult() }

        // Auto-select the best match for the face shape in the current
        // section and scroll it into view in the gallery.
        btnAiPick.setOnClickListener {
            // AI Pick does nothing without a face shape. updateAiPickVisibility also hides the
            // button in that case.
            val s = shape ?: return@setOnClickListener
            when (section) {
                GalleryCatalog.Section.MEN -> {
                    val id = TryOnCatalog.bestHair(group, s).id
                    // Chips are rebuilt before the selection so the best card exists in
                    // styleChips; scrollChipIntoView finds nothing to scroll to otherwise.
                    buildStyleChips()
                    selectHair(id)
                    scrollChipIntoView(id)
                    if (group.facialHair) {
                        selectBeard(TryOnCatalog.bestBeard(s).id)
                        selectStache(TryOnCatalog.bestMustache(s).id)
                    }
                }
                GalleryCatalog.Section.WOMEN -> {
                    val best = GalleryCatalog.bestWomen(s)
                    // The best style may belong to another category. The category switches and its
                    // chips are rebuilt first, so the strip then shows that category and the best
                    // card can be selected and scrolled to.
                    if (best.category != womenCategory) {
                        womenCategory = best.category
                        buildCatChips()
                    }
                    buildStyleChips()
                    selectHair(best.def.id)
                    scrollChipIntoView(best.def.id)
                }
                GalleryCatalog.Section.KIDS -> {
                    val best = GalleryCatalog.bestKids(s)
                    if (best.category != kidsCategory) {
                        kidsCategory = best.category
                        buildCatChips()
                    }
                    buildStyleChips()
                    selectHair(best.def.id)
                    scrollChipIntoView(best.def.id)
                }
                GalleryCatalog.Section.TRENDING -> {
                    val best = TrendingCatalog.bestFor(trendingAudience, s)
                    buildStyleChips()
                    selectHair(best.def.id)
                    scrollChipIntoView(best.def.id)
                }
                GalleryCatalog.Section.BEARDS -> {
                    val id = TryOnCatalog.bestBeard(s).id
                    buildStyleChips()
                    selectBeard(id)
                    scrollChipIntoView(id)
                }
                GalleryCatalog.Section.MUSTACHES -> {
                    val id = TryOnCatalog.bestMustache(s).id
                    buildStyleChips()
                    selectStache(id)
                    scrollChipIntoView(id)
                }
                else -> {}
            }
        }

        // Build order matters. The section and category rows and their visibility come first, then
        // the strip and facial rows, and then the default hairstyle. selectHair only refreshes
        // chips that already exist.
        updateTokenStatus()
        updateShapeInfo()
        buildSectionChips()
        buildGroupChips()
        buildCatChips()
        refreshGalleryVisibility()
        buildStyleChips()
        buildBeardChips()
        buildStacheChips()
        // Pre-select a sensible default hairstyle.
        val def = shape?.let { TryOnCatalog.bestHair(group, it).id }
            ?: TryOnCatalog.hairStyles(group).first().id
        selectHair(def)

        buildModeChips()
        buildAgeChips()
        buildMoodChips()
        buildGenderChips()
        buildSceneChips()
        buildWardrobeChips()
        buildDuoChips()
        refreshComboUi()

        // Open directly in a chosen studio mode if the intent passed one.
        val initialMode = when (intent.getStringExtra("initial_mode")?.lowercase()) {
            "gender" -> AiModes.StudioMode.GENDER
            "age" -> AiModes.StudioMode.AGE
            "mood" -> AiModes.StudioMode.MOOD
            "scene" -> AiModes.StudioMode.SCENE
            "duo" -> AiModes.StudioMode.DUO
            "wardrobe" -> AiModes.StudioMode.WARDROBE
            else -> AiModes.StudioMode.HAIR
        }
        // A missing or unknown initial_mode extra falls back to Hair. selectMode runs after every
        // row is built because it refreshes the mode chips and the picker visibility.
        selectMode(initialMode)

        // ── Opened from the Style Library ──────────────────────────────
        // The library style photo becomes the reference style and the
        // library photo is loaded as the main photo.
        if (savedInstanceState == null) {
            // This block runs only on a fresh start. A recreated activity, for example after
            // rotation, has a saved state and skips it, so the library photo is not loaded and
            // generated a second time.
            val libHair = intent.getStringExtra("library_ref_path")
            val libPhoto = intent.getStringExtra("library_photo_path")
            // Either extra alone enters this branch, but loading succeeds only when both paths
            // name existing, non-empty files. Otherwise the recoverable message below is shown.
            if (libHair != null || libPhoto != null) {
                // Both files must actually exist with content.
                val hairFile = libHair?.let { File(it) }
                val photoFile = libPhoto?.let { File(it) }
                if (hairFile != null && photoFile != null &&
                    hairFile.exists() && photoFile.exists() &&
                    hairFile.length() > 0L && photoFile.length() > 0L
                ) {
                    libraryMode = true
                    libraryFacial = intent.getBooleanExtra("library_facial", false)
                    libraryStyleName = intent.getStringExtra("library_style_name")
                        ?.takeIf { it.isNotBlank() }
                    // The library style photo becomes refStyleUri, which composeAndGenerate sends
                    // as the second image.
                    refStyleUri = Uri.fromFile(hairFile)
                    val pretty = libraryStyleName?.let { "“$it” " } ?: ""
                    tvRefStyle.text = if (libraryFacial)
                        "Style Library ${pretty}photo ready ✓ — Create My Photo " +
                            "will copy its facial hair onto your photo."
                    else
                        "Style Library ${pretty}photo ready ✓ — Create My Photo " +
                            "will copy its hairstyle onto your photo."
                    btnClearRefStyle.visibility = View.VISIBLE
                    val libUri = Uri.fromFile(photoFile)
                    // setPhoto resets photoUri to null when decoding fails, so the check that
                    // follows only generates from a readable photo.
                    setPhoto(libUri)
                    // Generate right away once the photo has loaded.
                    if (photoUri != null) onGenerate()
                } else {
                    // Show a recoverable message when the library files are missing.
                    val message =
                        "The Style Library photos could not be loaded — please go back and pick the style again."
                    tvStatus.text = message
                    tvStatus.visibility = View.VISIBLE
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Opens the in-app camera screen first. studioCameraLauncher switches to the system camera
     * when that screen answers with result code 2.
     */
    private fun launchCamera() {
        studioCameraLauncher.launch(Intent(this, StudioCameraActivity::class.java))
    }

    /**
     * Creates a uniquely named file in the cache for each capture and shares it through the app's
     * FileProvider authority so the camera can write to it. The file is remembered for the capture
     * callback.
     */
    private fun launchTakePictureFallback() {
        val dir = File(cacheDir, "captures").apply { mkdirs() }
        val file = File(dir, "ai_photo_${System.currentTimeMillis()}.jpg")
        pendingCaptureFile = file
        val uri = FileProvider.getUriForFile(this, "com.dravozo.app.fileprovider", file)
        captureLauncher.launch(uri)
    }

    /**
     * photoUri is set before decoding and rolled back on failure. On success the same bitmap fills
     * both the main view and the original-photo strip, and the label switches from a previous
     * result back to the source photo.
     */
    private fun setPhoto(uri: Uri) {
        photoUri = uri
        val bmp = decodeBitmap(uri, 2048)
        if (bmp == null) {
            Toast.makeText(this, "Could not read that photo — try another one", Toast.LENGTH_LONG).show()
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

    /**
     * Decodes in two passes. The first pass reads only the image size; the second decodes with a
     * power-of-two sample size. Example with maxEdge 1536 and a 4000×3000 photo: 4000 and 2000
     * both exceed 1536, but 1000 does not, so a sample of 4 gives about 1000×750. Returns null
     * when the size cannot be read or the stream cannot be opened or decoded.
     */
    private fun decodeBitmap(uri: Uri, maxEdge: Int): Bitmap? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        var sample = 1
        val longest = maxOf(opts.outWidth, opts.outHeight)
        // Integer division: the loop stops at the first power of two that brings the long side to
        // maxEdge or below.
        while (longest / sample > maxEdge) sample *= 2
        val real = BitmapFactory.Options().apply { inSampleSize = sample }
        val bmp = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, real) }
            ?: return null
        // Respect EXIF rotation — phone photos often store orientation as a flag.
        val rotated = applyExifRotation(uri, bmp)
        // Cap the long edge.
        val longEdge = maxOf(rotated.width, rotated.height)
        // Rotation swaps width and height but keeps the long edge, so the same cap applies. A
        // bitmap still longer than maxEdge is scaled down with its aspect ratio kept, and each
        // side stays at least 1 pixel.
        if (longEdge <= maxEdge) return rotated
        val ratio = maxEdge.toFloat() / longEdge
        return Bitmap.createScaledBitmap(rotated,
            (rotated.width * ratio).toInt().coerceAtLeast(1),
            (rotated.height * ratio).toInt().coerceAtLeast(1), true)
    }

    /**
     * Reads the EXIF orientation from a fresh stream, and any read error counts as normal
     * orientation. Only 90, 180 and 270 degree rotations and a horizontal flip are handled; every
     * other value returns the bitmap unchanged. If building the transformed copy fails, the
     * original bitmap is returned.
     */
    private fun applyExifRotation(uri: Uri, bmp: Bitmap): Bitmap {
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
        return try {
            Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        } catch (e: Exception) { bmp }
    }

    // ── token ───────────────────────────────────────────────────────────────
    private fun token(): String? = replicate.token()

    // ── engine selector (Nano Banana default · FLUX.1 Kontext Pro option) ──
    /** The saved engine id, normalized by AiEngine. */
    private fun engineSelection(): String =
        AiEngine.normalize(getSharedPreferences("facestyle_prefs", MODE_PRIVATE).getString("ai_engine", "nano"))

    /**
     * Reads the saved engine on every call, so the label shows a choice made in showEngineDialog
     * at once.
     */
    private fun refreshEngineUi() {
        val eng = engineSelection()
        btnEngine.text = "🤖 Engine: ${AiEngine.pickerLabel(eng)}"
        // Short price line.
        tvEngineNote.text = AiEngine.priceLine(eng) + " Prices are the models' own Replicate prices — FaceStyle adds nothing."
    }

    private fun showEngineDialog() {
        val eng = engineSelection()
        val options = arrayOf(
            "Nano Banana · ≈ ${AiEngine.fmtUsd(AiEngine.NANO_PRICE_USD)}/photo — cheapest, best value (default)",
            "FLUX.1 Kontext Pro · ≈ ${AiEngine.fmtUsd(AiEngine.KONTEXT_PRO_PRICE_USD)}/photo" +
                    " — Pro quality (single photos; two-photo features use Nano Banana)")
        // Any saved value other than "pro" shows the first option as checked. Choosing an option
        // writes "pro" or "nano", updates the label and closes the dialog.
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
        // Shows only whether a token exists, never the token itself.
        tvTokenStatus.text = if (token() != null) "Replicate token: saved ✓ (only on this phone)"
                             else "Replicate token: not set"
    }

    private fun showTokenDialog(explain: Boolean) = replicate.showTokenDialog(explain) { updateTokenStatus() }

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
        // Section chips reuse makeChip but hide its match line and badge. refreshChipStates leaves
        // GONE badges alone, so they never reappear.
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
        // Tapping the current section only marks it again; the strip and its scroll position stay
        // as they are.
        if (s == section) { refreshChipStates(sectionChips, section.name, null); return }
        section = s
        refreshChipStates(sectionChips, s.name, null)
        // Category chips only on the Women, Kids and Trending tabs.
        if (s == GalleryCatalog.Section.WOMEN || s == GalleryCatalog.Section.KIDS
            || s == GalleryCatalog.Section.TRENDING) buildCatChips()
        refreshGalleryVisibility()
        buildStyleChips()
        // Beard and moustache rows are rebuilt only for Men, the only section where
        // applyFacialVisibility can show them.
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
                    // Arriving from a gallery tab, the selected id is a gallery style that has no
                    // card in the Men strip, so it is replaced with the Men best match or first
                    // style. An id that GalleryCatalog does not know is kept.
                    val id = shape?.let { TryOnCatalog.bestHair(group, it).id }
                             ?: TryOnCatalog.hairStyles(group).first().id
                    selectHair(id)
                }
            }
            GalleryCatalog.Section.WOMEN -> {
                // The selection is kept when it is any Women style, even one from another
                // category; otherwise the first style of the current category is chosen.
                if (GalleryCatalog.WOMEN.none { it.def.id == selectedHairId })
                    selectHair(GalleryCatalog.womenIn(womenCategory).first().def.id)
            }
            GalleryCatalog.Section.KIDS -> {
                if (GalleryCatalog.KIDS.none { it.def.id == selectedHairId })
                    selectHair(GalleryCatalog.kidsIn(kidsCategory).first().def.id)
            }
            GalleryCatalog.Section.TRENDING -> {
                if (!TrendingCatalog.isTrending(selectedHairId))
                    selectHair(TrendingCatalog.forAudience(trendingAudience).first().def.id)
            }
            else -> {}
        }
        // Posted so the scroll runs after the rebuilt strip has been laid out.
        scrollStyles.post { scrollStyles.smoothScrollTo(0, 0) }
    }

    private fun buildCatChips() {
        catRow.removeAllViews(); catChips.clear()
        // Sections without categories leave the row empty; cur then only feeds a refresh of an
        // empty list.
        val cats: List<String>
        val cur: String
        when (section) {
            GalleryCatalog.Section.WOMEN -> { cats = GalleryCatalog.WOMEN_CATEGORIES; cur = womenCategory }
            GalleryCatalog.Section.KIDS -> { cats = GalleryCatalog.KIDS_CATEGORIES; cur = kidsCategory }
            // Trending uses its audiences as categories, and trendingAudience tracks the current
            // one.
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

    /**
     * Changing the category rebuilds the strip and selects that category's first style. Men,
     * Beards and Mustaches have no category chips, and the method returns without changing
     * anything for them.
     */
    private fun selectCategory(c: String) {
        when (section) {
            GalleryCatalog.Section.WOMEN -> {
                if (c == womenCategory) { refreshChipStates(catChips, c, null); return }
                womenCategory = c
                refreshChipStates(catChips, c, null)
                buildStyleChips()
                selectHair(GalleryCatalog.womenIn(c).first().def.id)
            }
            GalleryCatalog.Section.KIDS -> {
                if (c == kidsCategory) { refreshChipStates(catChips, c, null); return }
                kidsCategory = c
                refreshChipStates(catChips, c, null)
                buildStyleChips()
                selectHair(GalleryCatalog.kidsIn(c).first().def.id)
            }
            GalleryCatalog.Section.TRENDING -> {
                if (c == trendingAudience) { refreshChipStates(catChips, c, null); return }
                trendingAudience = c
                refreshChipStates(catChips, c, null)
                buildStyleChips()
                selectHair(TrendingCatalog.forAudience(c).first().def.id)
            }
            else -> return
        }
        scrollStyles.post { scrollStyles.smoothScrollTo(0, 0) }
    }

    /** Show/hide chooser rows + relabel the grid header for the section. */
    private fun refreshGalleryVisibility() {
        val isMen = section == GalleryCatalog.Section.MEN
        val isCategory = section == GalleryCatalog.Section.WOMEN ||
            section == GalleryCatalog.Section.KIDS || section == GalleryCatalog.Section.TRENDING

        lblGroup.visibility = if (isMen) View.VISIBLE else View.GONE
        scrollGroup.visibility = if (isMen) View.VISIBLE else View.GONE
        lblCategory.visibility = if (isCategory) View.VISIBLE else View.GONE
        scrollCat.visibility = if (isCategory) View.VISIBLE else View.GONE

        lblGridTitle.text = when (section) {
            GalleryCatalog.Section.BEARDS -> "Beard"
            GalleryCatalog.Section.MUSTACHES -> "Mustache"
            else -> "Hairstyle"
        }
        // Kids and Trending have no "Load photos" button.
        btnLoadPhotos.visibility = if (section == GalleryCatalog.Section.KIDS ||
            section == GalleryCatalog.Section.TRENDING) View.GONE else View.VISIBLE
        // Whether the facial-hair rows show depends on the section too, so it is recomputed here.
        applyFacialVisibility()
    }

    // ───────────────────────────────────────── Selection ────────────────
    /** Mark a hairstyle chip as selected and sync the face-fit highlight. */
    private fun selectHair(id: String) {
        // The best id comes from the same catalog the strip builder uses for the section, so the
        // badge lands on the same card. The strip must already be built, since only existing chips
        // are refreshed.
        selectedHairId = id
        val best = shape?.let { when (section) {
            GalleryCatalog.Section.WOMEN -> GalleryCatalog.bestWomen(it).def.id
            GalleryCatalog.Section.KIDS -> GalleryCatalog.bestKids(it).def.id
            GalleryCatalog.Section.TRENDING -> TrendingCatalog.bestFor(trendingAudience, it).def.id
            else -> TryOnCatalog.bestHair(group, it).id } }
        refreshChipStates(styleChips, selectedHairId, best)
    }

    /** A group chip was tapped. */
    private fun selectGroup(g: TryOnCatalog.Group) {
        // Tapping the current group only marks its chip again.
        if (g == group) {
            refreshChipStates(groupChips, group.name, null)
            return
        }
        group = g
        refreshChipStates(groupChips, g.name, null)
        applyFacialVisibility()
        if (!g.facialHair) {              // groups without facial hair reset beard/mustache
            selectedBeardId = "none"; selectedStacheId = "none"
        }
        // The strip and the facial rows are rebuilt for the new group. Then the best or first
        // hairstyle of that group is selected, so the selection always belongs to the strip on
        // screen.
        buildStyleChips()
        buildBeardChips()
        buildStacheChips()
        selectHair(
            shape?.let { TryOnCatalog.bestHair(g, it).id }
                ?: TryOnCatalog.hairStyles(g).first().id
        )
        scrollStyles.post { scrollStyles.smoothScrollTo(0, 0) }
    }

    private fun selectBeard(id: String) {
        // Updates the facial-hair row and, while the Beards section is showing, the main strip as
        // well, since both hold cards tagged with beard ids.
        selectedBeardId = id
        val best = shape?.let { TryOnCatalog.bestBeard(it).id }
        refreshChipStates(beardChips, selectedBeardId, best)
        if (section == GalleryCatalog.Section.BEARDS) refreshChipStates(styleChips, selectedBeardId, best)
    }

    private fun selectStache(id: String) {
        selectedStacheId = id
        val best = shape?.let { TryOnCatalog.bestMustache(it).id }
        refreshChipStates(stacheChips, selectedStacheId, best)
        if (section == GalleryCatalog.Section.MUSTACHES) refreshChipStates(styleChips, selectedStacheId, best)
    }

    // ───────────────────────────────────────── Chip builders ────────────
    private fun buildGroupChips() {
        groupRow.removeAllViews(); groupChips.clear()
        for (g in TryOnCatalog.Group.values()) {
            val chip = makeChip(g.label, null, false, g.name) { selectGroup(g) }
            chip.getChildAt(1).visibility = View.GONE
            chip.getChildAt(2).visibility = View.GONE
            groupRow.addView(chip); groupChips.add(chip)
        }
        refreshChipStates(groupChips, group.name, null)
    }

    /** Rebuild the bottom strip for the current section. */
    private fun buildStyleChips() {
        // Clearing the preview maps drops the views of removed cards. Later loaders for those ids
        // return early instead of drawing into detached views.
        styleRow.removeAllViews(); styleChips.clear()
        previewImages.clear(); previewBases.clear()
        when (section) {
            GalleryCatalog.Section.MEN -> buildLegacyHairCards()
            GalleryCatalog.Section.WOMEN -> buildGalleryCards(GalleryCatalog.womenIn(womenCategory))
            GalleryCatalog.Section.KIDS -> buildGalleryCards(GalleryCatalog.kidsIn(kidsCategory))
            GalleryCatalog.Section.TRENDING -> buildTrendingCards(TrendingCatalog.forAudience(trendingAudience))
            GalleryCatalog.Section.BEARDS -> buildBeardCards()
            GalleryCatalog.Section.MUSTACHES -> buildStacheCards()
        }
    }

    /** Trending section — one card per style for the current audience. */
    private fun buildTrendingCards(items: List<GalleryCatalog.GStyle>) {
        // Trending cards take their preview base from the group stored on each style and get no
        // photo button.
        val best = shape?.let { TrendingCatalog.bestFor(trendingAudience, it).def.id }
        for (s in items) {
            val pct = shape?.let { TrendingCatalog.percent(s, it) }
            val card = makeStyleCard(s.def.name, pct, s.def.id == best, s.def.id,
                StylePreview.Kind.HAIR, s.def.id, StylePreview.baseFor(s.def.group), false) { selectHair(s.def.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedHairId, best)
    }

    // Men: hairstyle cards for the current group.
    private fun buildLegacyHairCards() {
        // Men cards always get photo previews and use the current group's base portrait.
        val best = shape?.let { TryOnCatalog.bestHair(group, it).id }
        for (h in TryOnCatalog.hairStyles(group)) {
            val pct = shape?.let { TryOnCatalog.hairPercent(h, it) }
            val card = makeStyleCard(h.name, pct, h.id == best, h.id,
                StylePreview.Kind.HAIR, h.id, StylePreview.baseFor(group), true) { selectHair(h.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedHairId, best)
    }

    // Women / Kids hairstyle cards; kids styles get no photo preview.
    private fun buildGalleryCards(items: List<GalleryCatalog.GStyle>) {
        // Kids cards get no photo button, which matches currentPhotoIds returning no ids for Kids.
        val best = shape?.let {
            if (section == GalleryCatalog.Section.KIDS) GalleryCatalog.bestKids(it).def.id
            else GalleryCatalog.bestWomen(it).def.id
        }
        for (s in items) {
            val pct = shape?.let { GalleryCatalog.percent(s, it) }
            val card = makeStyleCard(s.def.name, pct, s.def.id == best, s.def.id,
                StylePreview.Kind.HAIR, s.def.id, StylePreview.baseFor(s.def.group), !s.kids) {
                    selectHair(s.def.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedHairId, best)
    }

    // Beards — one card per beard on the male base.
    private fun buildBeardCards() {
        val best = shape?.let { TryOnCatalog.bestBeard(it).id }
        for (b in TryOnCatalog.BEARDS) {
            val pct = shape?.let { TryOnCatalog.beardPercent(b, it) }
            // The "none" entry gets no photo button because it has no style to render.
            val card = makeStyleCard(b.name, pct, b.id == best, b.id,
                StylePreview.Kind.BEARD, b.id, StylePreview.Base.MALE, b.id != "none") { selectBeard(b.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedBeardId, best)
    }

    private fun buildStacheCards() {
        val best = shape?.let { TryOnCatalog.bestMustache(it).id }
        for (m in TryOnCatalog.STACHES) {
            val pct = shape?.let { TryOnCatalog.stachePercent(m, it) }
            val card = makeStyleCard(m.name, pct, m.id == best, m.id,
                StylePreview.Kind.MUSTACHE, m.id, StylePreview.Base.MALE, m.id != "none") { selectStache(m.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedStacheId, best)
    }

    private fun buildBeardChips() {
        // For groups without facial hair the row is left as it was; applyFacialVisibility hides
        // it.
        if (!group.facialHair) return        // only groups with facial hair get beard chips
        beardRow.removeAllViews(); beardChips.clear()
        val best = shape?.let { TryOnCatalog.bestBeard(it).id }
        for (b in TryOnCatalog.BEARDS) {
            val pct = shape?.let { TryOnCatalog.beardPercent(b, it) }
            val chip = makeStyleCard(b.name, pct, b.id == best, b.id,
                StylePreview.Kind.BEARD, b.id, StylePreview.baseFor(group), b.id != "none") { selectBeard(b.id) }
            beardRow.addView(chip); beardChips.add(chip)
        }
        refreshChipStates(beardChips, selectedBeardId, best)
    }

    private fun buildStacheChips() {
        if (!group.facialHair) return
        stacheRow.removeAllViews()
        stacheChips.clear()
        // Local copy of the mutable shape property, so the null checks smart-cast inside the loop.
        val shape = shape
        val bestId = if (shape != null) TryOnCatalog.bestMustache(shape).id else null
        for (stache in TryOnCatalog.STACHES) {
            val pct = if (shape != null) TryOnCatalog.stachePercent(stache, shape) else null
            val chip = makeStyleCard(
                stache.name, pct, stache.id == bestId, stache.id,
                StylePreview.Kind.MUSTACHE, stache.id, StylePreview.baseFor(group),
                photo = stache.id != "none",
            ) { selectStache(stache.id) }
            stacheRow.addView(chip)
            stacheChips.add(chip)
        }
        refreshChipStates(stacheChips, selectedStacheId, bestId)
    }

    /**
     * Builds a vertical chip with three children in a fixed order: title at 0, match line at 1 and
     * badge at 2. Callers hide children by these indexes, and refreshChipStates finds the badge by
     * its "badge" tag. The badge starts INVISIBLE rather than GONE, so it keeps its space and the
     * chips line up.
     */
    private fun makeChip(name: String, pct: Int?, isBest: Boolean, tag: String, onClick: () -> Unit): LinearLayout {
        val context: Context = this
        val chip = LinearLayout(context)
        chip.orientation = LinearLayout.VERTICAL
        chip.gravity = Gravity.CENTER
        chip.setBackgroundResource(R.drawable.bg_gender_card)
        chip.setPadding(dp(12), dp(9), dp(12), dp(9))
        chip.minimumWidth = dp(88)
        chip.tag = tag
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.marginEnd = dp(8)
        chip.layoutParams = params
        chip.setOnClickListener { onClick() }

        val title = TextView(context)
        title.text = name
        title.textSize = 13f
        title.setTextColor(ContextCompat.getColor(context, R.color.ink))
        title.setTypeface(title.typeface, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        title.maxLines = 2
        chip.addView(title)

        val match = TextView(context)
        // Without a face shape the match line shows a dash and a percent sign instead of a number.
        match.text = if (pct != null) "$pct% match" else "\u2014 %"
        match.textSize = 11f
        match.setTextColor(ContextCompat.getColor(context, R.color.primary_dark))
        match.setTypeface(match.typeface, Typeface.BOLD)
        match.gravity = Gravity.CENTER
        match.setPadding(0, dp(3), 0, 0)
        chip.addView(match)

        val badge = TextView(context)
        badge.text = "\u2B50 BEST FOR YOU"
        badge.textSize = 9f
        badge.setTextColor(ContextCompat.getColor(context, R.color.good))
        badge.setTypeface(badge.typeface, Typeface.BOLD)
        badge.gravity = Gravity.CENTER
        badge.setPadding(0, dp(3), 0, 0)
        badge.visibility = if (isBest) View.VISIBLE else View.INVISIBLE
        badge.tag = "badge"
        chip.addView(badge)
        return chip
    }

    /**
     * A style card with an illustrated preview; when [photo] is set the preview is
     * registered for photo renders (a cached render is loaded right away) and a
     * "Photo" button is added.
     */
    private fun makeStyleCard(
        name: String,
        pct: Int?,
        isBest: Boolean,
        tag: String,
        kind: StylePreview.Kind,
        styleId: String,
        base: StylePreview.Base,
        photo: Boolean = false,
        onClick: () -> Unit,
    ): LinearLayout {
        // Card children in order: preview image, title, match line, badge and, for photo cards, a
        // Photo button. The badge is found by tag, not position, so the extra preview child does
        // not matter to refreshChipStates.
        val context: Context = this
        val card = LinearLayout(context)
        card.orientation = LinearLayout.VERTICAL
        card.gravity = Gravity.CENTER_HORIZONTAL
        card.setBackgroundResource(R.drawable.bg_gender_card)
        card.setPadding(dp(8), dp(8), dp(8), dp(9))
        card.minimumWidth = dp(104)
        card.tag = tag
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.marginEnd = dp(8)
        card.layoutParams = params
        card.setOnClickListener { onClick() }

        val preview = ImageView(context)
        preview.layoutParams = LinearLayout.LayoutParams(dp(88), dp(110))
        preview.scaleType = ImageView.ScaleType.FIT_CENTER
        preview.contentDescription = "$name preview"
        card.addView(preview)
        // The illustrated preview is bound first. A saved photo render, if there is one, is then
        // loaded in the background into the same view.
        StylePreview.bind(preview, kind, styleId, base)
        if (photo) {
            previewImages[styleId] = preview
            previewBases[styleId] = base
            // Cards are rebuilt often, so a saved render is applied again on every rebuild.
            if (PhotoPreviewCache.exists(filesDir, styleId)) {
                loadCachedPhoto(styleId)
            }
        }

        val title = TextView(context)
        title.text = name
        title.textSize = 13f
        title.setTextColor(ContextCompat.getColor(context, R.color.ink))
        title.setTypeface(title.typeface, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        title.maxLines = 2
        title.setPadding(0, dp(6), 0, 0)
        card.addView(title)

        val match = TextView(context)
        match.text = if (pct != null) "$pct% match" else "\u2014 %"
        match.textSize = 11f
        match.setTextColor(ContextCompat.getColor(context, R.color.primary_dark))
        match.setTypeface(match.typeface, Typeface.BOLD)
        match.gravity = Gravity.CENTER
        match.setPadding(0, dp(3), 0, 0)
        card.addView(match)

        val badge = TextView(context)
        badge.text = "\u2B50 BEST FOR YOU"
        badge.textSize = 9f
        badge.setTextColor(ContextCompat.getColor(context, R.color.good))
        badge.setTypeface(badge.typeface, Typeface.BOLD)
        badge.gravity = Gravity.CENTER
        badge.setPadding(0, dp(3), 0, 0)
        badge.visibility = if (isBest) View.VISIBLE else View.INVISIBLE
        badge.tag = "badge"
        card.addView(badge)

        if (photo) {
            val photoButton = TextView(context)
            photoButton.text = "\uD83D\uDCF8 Photo"
            photoButton.textSize = 11f
            photoButton.setTextColor(ContextCompat.getColor(context, R.color.primary_dark))
            photoButton.setTypeface(photoButton.typeface, Typeface.BOLD)
            photoButton.gravity = Gravity.CENTER
            photoButton.setBackgroundResource(R.drawable.bg_chip)
            photoButton.setPadding(dp(10), dp(5), dp(10), dp(5))
            val buttonParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            buttonParams.topMargin = dp(6)
            photoButton.layoutParams = buttonParams
            // The Photo button works on the style id, not the card tag, though the builders pass
            // the same id for both.
            photoButton.setOnClickListener { onPhotoButton(styleId) }
            card.addView(photoButton)
        }
        return card
    }

    /** Marks the selected chip and shows the "best" badge only on [bestId]'s chip. */
    private fun refreshChipStates(chips: List<LinearLayout>, selectedId: String?, bestId: String?) {
        for (chip in chips) {
            // Tags are compared with ==, so a null selectedId marks nothing; the gender row relies
            // on this before any gender is chosen.
            chip.isSelected = chip.tag == selectedId
            val badge = chip.findViewWithTag<View>("badge")
            // A GONE badge belongs to a plain chip whose builder hid it, and it stays hidden. Only
            // VISIBLE and INVISIBLE badges change.
            if (badge != null && badge.visibility != View.GONE) {
                badge.visibility = if (chip.tag == bestId) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Each mode shows exactly its own picker and hides the rest. The AI Pick button and the
     * Generate label both depend on the mode, so they are refreshed here too.
     */
    private fun selectMode(m: AiModes.StudioMode) {
        mode = m
        refreshChipStates(modeChips, m.name, null)
        pickerHair.visibility = if (m == AiModes.StudioMode.HAIR) View.VISIBLE else View.GONE
        pickerAge.visibility = if (m == AiModes.StudioMode.AGE) View.VISIBLE else View.GONE
        pickerMood.visibility = if (m == AiModes.StudioMode.MOOD) View.VISIBLE else View.GONE
        pickerGender.visibility = if (m == AiModes.StudioMode.GENDER) View.VISIBLE else View.GONE
        pickerScene.visibility = if (m == AiModes.StudioMode.SCENE) View.VISIBLE else View.GONE
        pickerDuo.visibility = if (m == AiModes.StudioMode.DUO) View.VISIBLE else View.GONE
        pickerWardrobe.visibility = if (m == AiModes.StudioMode.WARDROBE) View.VISIBLE else View.GONE
        updateAiPickVisibility()
        updateGenerateLabel()
    }

    private fun buildWardrobeChips() {
        wardrobeSectionRow.removeAllViews()
        wardrobeSectionChips.clear()
        for (s in WardrobeCatalog.Section.values()) {
            // A minimum width of 0 leaves the chip's default minimum width in place.
            val chip = makeSimpleChip(s.label, s.name, 0) { selectWardrobeSection(s) }
            wardrobeSectionRow.addView(chip)
            wardrobeSectionChips.add(chip)
        }
        refreshChipStates(wardrobeSectionChips, wardrobeSection.name, null)
        buildWardrobeCatChips()
    }

    private fun selectWardrobeSection(s: WardrobeCatalog.Section) {
        if (s == wardrobeSection) {
            refreshChipStates(wardrobeSectionChips, s.name, null)
            return
        }
        wardrobeSection = s
        // Resetting to the first category keeps wardrobeCategory valid for the new section before
        // the outfit chips are rebuilt.
        wardrobeCategory = WardrobeCatalog.categories(s).first().name
        refreshChipStates(wardrobeSectionChips, s.name, null)
        buildWardrobeCatChips()
    }

    private fun buildWardrobeCatChips() {
        wardrobeCatRow.removeAllViews()
        wardrobeCatChips.clear()
        for (c in WardrobeCatalog.categories(wardrobeSection)) {
            val chip = makeSimpleChip(c.chipLabel, c.name, 0) { selectWardrobeCategory(c.name) }
            wardrobeCatRow.addView(chip)
            wardrobeCatChips.add(chip)
        }
        refreshChipStates(wardrobeCatChips, wardrobeCategory, null)
        // Rebuilding categories always rebuilds the outfit row too, so it never shows outfits from
        // another category.
        buildWardrobeOutfitChips()
    }

    private fun selectWardrobeCategory(name: String) {
        if (name == wardrobeCategory) {
            refreshChipStates(wardrobeCatChips, name, null)
            return
        }
        wardrobeCategory = name
        refreshChipStates(wardrobeCatChips, name, null)
        buildWardrobeOutfitChips()
    }

    private fun buildWardrobeOutfitChips() {
        wardrobeOutfitRow.removeAllViews()
        wardrobeOutfitChips.clear()
        // first throws if wardrobeCategory is not a category of wardrobeSection; the section and
        // category selectors keep that from happening.
        val category = WardrobeCatalog.categories(wardrobeSection).first { it.name == wardrobeCategory }
        for (outfit in category.outfits) {
            val chip = makeSimpleChip(outfit.name, outfit.name, 0) { selectWardrobeOutfit(outfit) }
            wardrobeOutfitRow.addView(chip)
            wardrobeOutfitChips.add(chip)
        }
        // Keep the current outfit if this category has it, otherwise pick its first one.
        val current = selectedOutfit
        // Outfits are matched by name. Example: with "Suit" selected, switching to a category that
        // also has an outfit named "Suit" keeps it; otherwise the category's first outfit is
        // selected.
        if (current == null || category.outfits.none { it.name == current.name }) {
            selectedOutfit = category.outfits.first()
        }
        refreshChipStates(wardrobeOutfitChips, selectedOutfit?.name, null)
    }

    private fun selectWardrobeOutfit(outfit: WardrobeCatalog.Outfit) {
        selectedOutfit = outfit
        refreshChipStates(wardrobeOutfitChips, outfit.name, null)
    }

    // ── combo button labels (a small readable tick shows which add-ons are set) ──
    private fun refreshComboUi() {
        // Each button shows the chosen value with a tick, or an "add" prompt when the add-on is
        // null.
        btnComboAge.text = comboAge?.let { "⏳ Age: $it yrs ✓ — tap to change" } ?: "＋ Add Age (optional)"
        btnComboMood.text = comboMood?.let { "😄 Mood: ${it.name} ✓ — tap to change" } ?: "＋ Add Mood (optional)"
        btnComboScene.text = comboScene?.let { "🌄 Scene: ${it.name} ✓ — tap to change" } ?: "＋ Add a Scene (optional)"
        btnComboWardrobe.text = comboOutfit?.let { "👗 Outfit: ${it.name} ✓ — tap to change" }
            ?: "＋ Add an Outfit (optional)"
        updateGenerateLabel()    // HAIR with any add-on is ONE combined shot — say so
    }

    // ── how many of the add-ons are set (COMBO: ONE shot does ALL of them) ──
    private fun comboExtraCount(): Int =
        listOfNotNull(comboAge, comboMood, comboScene, comboOutfit).size

    // ── COMBO: the main button tells the truth — ONE photo does the whole combo ──
    private fun updateGenerateLabel() {
        // Example: Hair mode with an age and a scene set gives a count of 2 and shows the combo
        // label. Other modes keep the plain label, because the add-ons only apply to Hair.
        btnGenerate.text = if (mode == AiModes.StudioMode.HAIR && comboExtraCount() > 0)
            "✨ Create My Combo Photo" else "✨ Create My Photo"
    }

    // ── which microphone language (saved; defaults to English) ──
    private fun speechUrdu(): Boolean =
        getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SPEECH_URDU, false)

    private fun setSpeechUrdu(urdu: Boolean) {
        // Saved in the shared preferences, so the chosen language survives restarts.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_SPEECH_URDU, urdu).apply()
        refreshSpeechToggle()
    }

    private fun refreshSpeechToggle() {
        val urdu = speechUrdu()
        // The tick marks the active language on one of the two buttons.
        btnLangEnIdea.text = if (urdu) "EN" else "✓ EN"
        btnLangUrIdea.text = if (urdu) "✓ اردو" else "اردو"
    }

    /** Open the microphone for the chosen language, or say it isn't available. */
    private fun startSpeech() {
        try {
            // ActivityNotFoundException means no app on the phone handles the recognizer intent,
            // so the user is asked to type instead.
            speechLauncher.launch(SpeechInput.buildIntent(speechUrdu()))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this,
                "🎤 Voice typing isn't available on this phone — please type your idea",
                Toast.LENGTH_LONG).show()
        }
    }

    // ── COMBO add-on pickers (age / mood / scene / outfit) — each is one menu
    // pick; None clears it ──
    private fun pickComboAge() {
        // None comes first, so index 0 clears the age and index k maps to AGES[k-1]; for example,
        // the second entry picks AGES[0].
        val labels = arrayOf<CharSequence>("None — no age change") +
                AiModes.AGES.map { "$it yrs" }
        AlertDialog.Builder(this)
            .setTitle("🎭 Combo — add an age")
            .setItems(labels) { _, which ->
                comboAge = if (which == 0) null else AiModes.AGES[which - 1]
                refreshComboUi()
            }
            .show()
    }

    private fun pickComboMood() {
        val labels = arrayOf<CharSequence>("None — keep their expression") +
                AiModes.MOODS.map { it.name }
        AlertDialog.Builder(this)
            .setTitle("🎭 Combo — add a mood")
            .setItems(labels) { _, which ->
                comboMood = if (which == 0) null else AiModes.MOODS[which - 1]
                refreshComboUi()
            }
            .show()
    }

    private fun pickComboScene() {
        // all keeps the same order as the labels after None, scenes first and then famous places,
        // so which-1 indexes it directly.
        val all = AiModes.SCENES + AiModes.FAMOUS_PLACES
        val labels = arrayOf<CharSequence>("None — keep the photo's background") +
                AiModes.SCENES.map { "🏞️ ${it.name}" } +
                AiModes.FAMOUS_PLACES.map { "🌍 ${it.name}" }
        AlertDialog.Builder(this)
            .setTitle("🎭 Combo — add a scene")
            .setItems(labels) { _, which ->
                comboScene = if (which == 0) null else all[which - 1]
                refreshComboUi()
            }
            .show()
    }

    // ── COMBO add-on OUTFIT — a three-step picker (who → category → outfit),
    // so ONE picture changes the hair AND the dress together ──
    private fun pickComboWardrobeSection() {
        // Step one of three. The chosen section decides the child flag, the category dialog comes
        // next, and the outfit dialog sets the value.
        val sections = WardrobeCatalog.Section.values()
        val labels = arrayOf<CharSequence>("None — keep their outfit") +
                sections.map { it.label }
        AlertDialog.Builder(this)
            .setTitle("🎭 Combo — add an outfit: who is it for?")
            .setItems(labels) { _, which ->
                if (which == 0) {
                    // None clears the outfit and its child flag together.
                    comboOutfit = null
                    comboOutfitYoung = false
                    refreshComboUi()
                } else {
                    pickComboWardrobeCategory(sections[which - 1])
                }
            }
            .show()
    }

    private fun pickComboWardrobeCategory(section: WardrobeCatalog.Section) {
        val cats = WardrobeCatalog.categories(section)
        AlertDialog.Builder(this)
            .setTitle("🎭 Combo — ${section.label}: category")
            .setItems(cats.map { it.chipLabel }.toTypedArray<CharSequence>()) { _, which ->
                pickComboWardrobeOutfit(section, cats[which])
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun pickComboWardrobeOutfit(section: WardrobeCatalog.Section, cat: WardrobeCatalog.Category) {
        AlertDialog.Builder(this)
            .setTitle("🎭 Combo — ${cat.name}: outfit")
            .setItems(cat.outfits.map { it.name }.toTypedArray<CharSequence>()) { _, which ->
                comboOutfit = cat.outfits[which]
                // The child flag comes from the section chosen in step one, not from the outfit
                // itself.
                comboOutfitYoung = section == WardrobeCatalog.Section.YOUNG
                refreshComboUi()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // ── DOUBLE PHOTO (Duo) chip helpers ──
    private fun selectedDuoMood(): AiModes.Mood? =
        if (duoMoodIndex < 0) null else AiModes.MOODS[duoMoodIndex]

    /**
     * Tags must match those set in buildDuoChips. Null gives "none", the third preset scene gives
     * "scene2" and the first famous place gives "famous0".
     */
    private fun duoSceneTag(): String = when (val s = duoScene) {
        null -> "none"
        else -> if (AiModes.SCENES.contains(s)) "scene${AiModes.SCENES.indexOf(s)}"
        else "famous${AiModes.FAMOUS_PLACES.indexOf(s)}"
    }

    private fun selectDuoMood(index: Int) {
        duoMoodIndex = index
        // -1 stands for Keep Theirs, whose chip carries the "none" tag.
        refreshChipStates(duoMoodChips, if (index < 0) "none" else AiModes.MOODS[index].name, null)
    }

    private fun selectDuoScene(scene: AiModes.Scene?) {
        duoScene = scene
        refreshChipStates(duoSceneChips, duoSceneTag(), null)
    }

    /** (Re)build the two Duo mood/scene chip rows — mood defaults to "keep each
     *  face's own"; scene defaults to "the first photo's own place". */
    private fun buildDuoChips() {
        duoMoodRow.removeAllViews(); duoMoodChips.clear()
        // Both rows start with an option meaning "no change", tagged "none", and each row is
        // marked on that option after a rebuild.
        makeSimpleChip("😐 Keep Theirs", "none", 0) { selectDuoMood(-1) }
            .also { duoMoodRow.addView(it); duoMoodChips.add(it) }
        AiModes.MOODS.forEachIndexed { i, mood ->
            makeSimpleChip(mood.name, mood.name, 0) { selectDuoMood(i) }
                .also { duoMoodRow.addView(it); duoMoodChips.add(it) }
        }
        refreshChipStates(duoMoodChips, "none", null)

        duoSceneRow.removeAllViews(); duoSceneChips.clear()
        makeSimpleChip("🏠 First Photo's Place", "none", 0) { selectDuoScene(null) }
            .also { duoSceneRow.addView(it); duoSceneChips.add(it) }
        AiModes.SCENES.forEachIndexed { i, scene ->
            makeSimpleChip(scene.chipLabel, "scene$i", 0) { selectDuoScene(scene) }
                .also { duoSceneRow.addView(it); duoSceneChips.add(it) }
        }
        AiModes.FAMOUS_PLACES.forEachIndexed { i, scene ->
            makeSimpleChip(scene.chipLabel, "famous$i", 0) { selectDuoScene(scene) }
                .also { duoSceneRow.addView(it); duoSceneChips.add(it) }
        }
        refreshChipStates(duoSceneChips, "none", null)
    }

    // ── SCENE chip helper (fixed scene chips + famous-place chips) ──
    private fun selectedSceneTag(): String = when {
        // A famous place wins over the scene index, and a scene index at or past SCENES.size means
        // the custom tile.
        selectedFamousIndex >= 0 -> "famous$selectedFamousIndex"
        selectedSceneIndex >= AiModes.SCENES.size -> "sceneCustom"
        else -> "scene$selectedSceneIndex"
    }

    /**
     * Scene chips and famous chips sit in two rows but share one selection. Both rows are
     * refreshed with the same tag, and since the tags differ between rows, at most one chip
     * matches.
     */
    private fun refreshSceneChipStates() {
        refreshChipStates(sceneChips, selectedSceneTag(), null)
        refreshChipStates(famousChips, selectedSceneTag(), null)
    }

    // ── FUN SCENE: the selected mood chip's tag ──
    private fun selectedSceneMoodTag(): String =
        if (selectedSceneMoodIndex < 0) "none" else AiModes.MOODS[selectedSceneMoodIndex].name

    private fun selectedSceneMood(): AiModes.Mood? =
        if (selectedSceneMoodIndex < 0) null else AiModes.MOODS[selectedSceneMoodIndex]

    private fun selectScene(index: Int) {
        // Picking a preset or the custom tile clears any famous place, so the scene index takes
        // effect.
        selectedFamousIndex = -1
        selectedSceneIndex = index
        refreshSceneChipStates()
        // The chip past the presets is "My Photo": ask for a picture if none is set yet.
        if (index >= AiModes.SCENES.size && customBgUri == null) {
            bgPickLauncher.launch("image/*")
        }
    }

    private fun selectFamous(index: Int) {
        // selectedSceneIndex is left alone; the famous index overrides it while it is 0 or more.
        selectedFamousIndex = index
        refreshSceneChipStates()
    }

    private fun selectSceneMood(index: Int) {
        selectedSceneMoodIndex = index
        refreshChipStates(sceneMoodChips, selectedSceneMoodTag(), null)
    }

    private fun buildSceneChips() {
        sceneRow.removeAllViews()
        sceneChips.clear()
        AiModes.SCENES.forEachIndexed { i, scene ->
            val chip = makeSimpleChip(scene.chipLabel, "scene$i", 0) { selectScene(i) }
            sceneRow.addView(chip)
            sceneChips.add(chip)
        }
        // The custom tile's index is SCENES.size and its tag is "sceneCustom", matching
        // selectedSceneTag.
        val custom = makeSimpleChip("\uD83D\uDDBC\uFE0F My Photo", "sceneCustom", 0) {
            selectScene(AiModes.SCENES.size)
        }
        sceneRow.addView(custom)
        sceneChips.add(custom)

        famousRow.removeAllViews()
        famousChips.clear()
        AiModes.FAMOUS_PLACES.forEachIndexed { i, place ->
            val chip = makeSimpleChip(place.chipLabel, "famous$i", 0) { selectFamous(i) }
            famousRow.addView(chip)
            famousChips.add(chip)
        }
        refreshSceneChipStates()

        sceneMoodRow.removeAllViews()
        sceneMoodChips.clear()
        // "Keep Mine" stands for index -1, the same "none" tag that selectedSceneMoodTag returns.
        val none = makeSimpleChip("\uD83D\uDE10 Keep Mine", "none", 0) { selectSceneMood(-1) }
        sceneMoodRow.addView(none)
        sceneMoodChips.add(none)
        AiModes.MOODS.forEachIndexed { i, mood ->
            val chip = makeSimpleChip(mood.name, mood.name, 0) { selectSceneMood(i) }
            sceneMoodRow.addView(chip)
            sceneMoodChips.add(chip)
        }
        refreshChipStates(sceneMoodChips, selectedSceneMoodTag(), null)
    }

    private fun buildModeChips() {
        modeRow.removeAllViews()
        modeChips.clear()
        for (m in AiModes.StudioMode.values()) {
            // Chips are tagged with the enum name, the value selectMode passes to
            // refreshChipStates.
            val chip = makeSimpleChip(m.chipLabel, m.name, 0) { selectMode(m) }
            modeRow.addView(chip)
            modeChips.add(chip)
        }
        refreshChipStates(modeChips, mode.name, null)
    }

    private fun selectAge(age: Int) {
        selectedAge = age
        refreshChipStates(ageChips, age.toString(), null)
    }

    private fun selectGenderAge(age: Int) {
        selectedGenderAge = age
        refreshChipStates(genderAgeChips, age.toString(), null)
    }

    private fun buildAgeChips() {
        buildAgeChipsInto(ageRow, ageChips, selectedAge) { selectAge(it) }
        buildAgeChipsInto(genderAgeRow, genderAgeChips, selectedGenderAge) { selectGenderAge(it) }
    }

    private fun buildAgeChipsInto(
        row: LinearLayout,
        chips: MutableList<LinearLayout>,
        selected: Int,
        onPick: (Int) -> Unit,
    ) {
        row.removeAllViews()
        chips.clear()
        for (age in AiModes.AGES) {
            // The chip's click action is an AiStudioAgeChipPick built from onPick and this chip's
            // age. A minimum width of 64 dp keeps the age chips even.
            val chip = makeSimpleChip("$age yrs", age.toString(), 64, AiStudioAgeChipPick(onPick, age))
            row.addView(chip)
            chips.add(chip)
        }
        refreshChipStates(chips, selected.toString(), null)
    }

    private fun selectMood(index: Int) {
        selectedMoodIndex = index
        // Index from MOODS; the chip is found by the mood's name, which is its tag.
        refreshChipStates(moodChips, AiModes.MOODS[index].name, null)
    }

    private fun buildMoodChips() {
        moodRow.removeAllViews()
        moodChips.clear()
        AiModes.MOODS.forEachIndexed { index, mood ->
            val chip = makeSimpleChip(mood.name, mood.name, 0) { selectMood(index) }
            moodRow.addView(chip)
            moodChips.add(chip)
        }
        // The default selection is index 0, so MOODS must not be empty when this runs.
        refreshChipStates(moodChips, AiModes.MOODS[selectedMoodIndex].name, null)
    }

    private fun selectGender(target: AiModes.GenderTarget) {
        selectedGender = target
        refreshChipStates(genderChips, target.name, null)
    }

    private fun buildGenderChips() {
        genderRow.removeAllViews()
        genderChips.clear()
        for (target in AiModes.GenderTarget.values()) {
            val chip = makeSimpleChip(target.chipLabel, target.name, 0) { selectGender(target) }
            genderRow.addView(chip)
            genderChips.add(chip)
        }
        refreshChipStates(genderChips, selectedGender?.name, null)
    }

    /**
     * Single-label chip with no match line or badge, so refreshChipStates only toggles its
     * selected state. A minWidthDp of 0 or less keeps the default minimum width.
     */
    private fun makeSimpleChip(name: String, tag: String, minWidthDp: Int, onClick: () -> Unit): LinearLayout {
        val chip = LinearLayout(this)
        chip.orientation = LinearLayout.VERTICAL
        chip.gravity = Gravity.CENTER
        chip.setBackgroundResource(R.drawable.bg_gender_card)
        chip.setPadding(dp(12), dp(10), dp(12), dp(10))
        if (minWidthDp > 0) {
            chip.setMinimumWidth(dp(minWidthDp))
        }
        chip.tag = tag
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        params.marginEnd = dp(8)
        chip.layoutParams = params
        chip.setOnClickListener { onClick() }

        val label = TextView(this)
        label.text = name
        label.textSize = 13f
        label.setTextColor(ContextCompat.getColor(this, R.color.ink))
        label.setTypeface(label.typeface, Typeface.BOLD)
        label.gravity = Gravity.CENTER
        label.maxLines = 2
        chip.addView(label)
        return chip
    }

    private fun scrollChipIntoView(id: String) {
        // Only the style strip is searched; an id with no card there does nothing.
        val chip = styleChips.firstOrNull { it.tag == id } ?: return
        scrollStyles.post {
            // Posted so chip.left is read after layout. The view scrolls to leave a 16 dp gap
            // before the chip, clamped at 0 at the start of the row.
            scrollStyles.smoothScrollTo((chip.left - dp(16)).coerceAtLeast(0), 0)
        }
    }

    /**
     * The result is truncated: at a density of 2.75, dp(12) is 33 and dp(8) is 22.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /** Deletes the old preview cache directory once, in the background. */
    private fun purgeLegacyPreviewCacheOnce() {
        val prefs = getSharedPreferences("facestyle_prefs", MODE_PRIVATE)
        if (prefs.getBoolean("preview_cache_v2_purged", false)) return
        // The flag is written before the deletion starts, so the purge is tried at most once, even
        // if the thread never finishes.
        prefs.edit().putBoolean("preview_cache_v2_purged", true).apply()
        thread {
            PhotoPreviewCache.deleteLegacyDir(filesDir)
        }
    }

    internal fun previewPromptFor(styleId: String): String? {
        // Lookups run in a fixed order: gallery style, hairstyle, beard, then moustache, and the
        // first match wins. Null means no catalog knows the id.
        GalleryCatalog.styleById(styleId)?.let { return AiPrompts.galleryPrompt(it) }
        TryOnCatalog.hairById(styleId)?.let { return AiPrompts.fullPrompt(it, null, null) }
        TryOnCatalog.beardById(styleId)?.let { return AiPrompts.beardPreviewPrompt(it) }
        TryOnCatalog.stacheById(styleId)?.let { return AiPrompts.stachePreviewPrompt(it) }
        return null
    }

    // --- one-tap photo preview pipeline -----------------------------------
    // A base portrait plus the style prompt: one upload + ONE prediction -> image per preview.

    private fun loadBaseBitmap(base: StylePreview.Base): Bitmap {
        // Each base is decoded from its asset once and then cached in the field that matches its
        // base.
        val cached = if (base == StylePreview.Base.MALE) baseBitmapMan else baseBitmapWoman
        if (cached != null) return cached
        val asset = if (base == StylePreview.Base.MALE) "base_male.jpg" else "base_female.jpg"
        val loaded = try {
            assets.open(asset).use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) { null }
        val resolved = loaded ?: StylePreview.baseFace(base)   // synthetic fallback if asset missing
        if (base == StylePreview.Base.MALE) baseBitmapMan = resolved else baseBitmapWoman = resolved
        return resolved
    }

    /** Blocking: one image-to-image generation (base -> style) that RETURNS the preview Bitmap
     *  (does not save). Throws AiError when the result is unusable. */
    internal fun generatePreviewBitmap(tok: String, styleId: String, prompt: String): Bitmap {
        // Uses the base recorded for the card; ids without a card fall back to the male base. This
        // blocks on the upload, the prediction and the download, so it must run off the UI thread.
        val base = previewBases[styleId] ?: StylePreview.Base.MALE
        val bmp = loadBaseBitmap(base)
        val baos = ByteArrayOutputStream()
        // The image is sent as a JPEG at quality 90, encoded in Base64 with no line breaks.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos)
        val b64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
        // runPrediction returns the output location, and downloadBytes fetches the image bytes
        // from it.
        val url = replicate.runPrediction(tok, prompt, b64)
        val png = replicate.downloadBytes(url)
        return BitmapFactory.decodeByteArray(png, 0, png.size)
            ?: throw AiError("The AI returned an unreadable image — please try again")
    }

    /** Saves a generated preview to permanent internal files/ storage. */
    internal fun savePreview(styleId: String, bmp: Bitmap) {
        // PhotoPreviewCache decides the file location; its parent folders are created on the first
        // save.
        val f = PhotoPreviewCache.fileFor(filesDir, styleId)
        f.parentFile?.mkdirs()
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 88, it) }
    }

    /** Shows a saved photo preview in the card's photo slot (decoded off the UI thread). */
    internal fun loadCachedPhoto(styleId: String) {
        // With no card for this id there is nothing to update. The view's tag is set to "photo:"
        // plus the id before the background decode starts.
        val view = previewImages[styleId] ?: return
        view.tag = "photo:$styleId"
        val file = PhotoPreviewCache.fileFor(filesDir, styleId)
        // The decode runs on a new thread through AiStudioLoadCachedPhoto, which receives the
        // file, this activity, the view and the id.
        thread(block = AiStudioLoadCachedPhoto(file, this, view, styleId))
    }

    /** Puts a freshly generated bitmap straight into the card's photo slot (no re-decode). */
    internal fun showPhotoOnCard(styleId: String, bmp: Bitmap) {
        val view = previewImages[styleId] ?: return
        view.tag = "photo:$styleId"
        view.setImageBitmap(bmp)
    }

    /** 📷 tap: a saved photo opens instantly (loaded onto the card); an unsaved one is created
     *  once via a single generation, saved to internal storage, and shown. */
    private fun onPhotoButton(styleId: String) {
        // A saved preview needs no network or token and is simply loaded onto the card.
        if (PhotoPreviewCache.exists(filesDir, styleId)) {
            loadCachedPhoto(styleId)   // already in the card's photo slot
            Toast.makeText(this, "Photo preview saved on this phone ✓", Toast.LENGTH_SHORT).show()
            return
        }
        // One preview job at a time: a running single preview or batch blocks a new one.
        if (photoBusy || batchRunning) {
            Toast.makeText(this, "A photo preview is already being created…", Toast.LENGTH_SHORT).show()
            return
        }
        // With no token saved, the dialog opens with an explanation and nothing is generated.
        val tok = token() ?: run { showTokenDialog(explain = true); return }
        val prompt = previewPromptFor(styleId) ?: run {
            Toast.makeText(this, "No photo preview for this style", Toast.LENGTH_SHORT).show(); return
        }
        // photoBusy is set on the UI thread before the worker starts, so a quick second tap is
        // already refused.
        photoBusy = true
        setPhotoBusy(true, "Creating photo preview… (about 10–30 seconds)")
        thread {
            try {
                val bmp = generatePreviewBitmap(tok, styleId, prompt)   // ONE generation
                savePreview(styleId, bmp)                               // saved permanently
                // photoBusy is cleared on the UI thread on success and in both error branches.
                runOnUiThread {
                    photoBusy = false
                    setPhotoBusy(false, null)
                    showPhotoOnCard(styleId, bmp)
                    // The new bitmap is shown at once, and then the saved file is loaded into the
                    // same view as well.
                    loadCachedPhoto(styleId)            // reload from the saved file
                    Toast.makeText(this, "Photo preview ready ✓", Toast.LENGTH_SHORT).show()
                }
            } catch (e: AiError) {
                runOnUiThread { photoBusy = false; setPhotoBusy(false, null); Toast.makeText(this, e.message, Toast.LENGTH_LONG).show() }
            } catch (e: Exception) {
                // Any error other than AiError is reported as a connection problem.
                runOnUiThread { photoBusy = false; setPhotoBusy(false, null); Toast.makeText(this, "No connection — check internet and retry", Toast.LENGTH_LONG).show() }
            }
        }
    }

    /** Reuses the existing spinner/status/Generate-slot while a single photo preview runs. */
    internal fun setPhotoBusy(on: Boolean, status: String?) {
        // The spinner and status stay visible, and Generate stays disabled, while either a preview
        // (on) or a generation (busy) is running. Ending a preview therefore does not hide a
        // running generation's status. A null status leaves the text as it was.
        progress.visibility = if (on || busy) View.VISIBLE else View.GONE
        tvStatus.visibility = if (on || busy) View.VISIBLE else View.GONE
        if (status != null) tvStatus.text = status
        btnGenerate.isEnabled = !on && !busy
        btnGenerate.alpha = if (btnGenerate.isEnabled) 1f else 0.5f
    }

    /** Style ids for the section currently on screen (for load-all); sections without photo
     *  previews give none. */
    private fun currentPhotoIds(): List<String> = when (section) {
        // Each section returns the same ids its cards register for photo previews, skipping the
        // "none" entries.
        GalleryCatalog.Section.MEN -> TryOnCatalog.hairStyles(group).map { it.id }
        GalleryCatalog.Section.WOMEN -> GalleryCatalog.womenIn(womenCategory).map { it.def.id }
        GalleryCatalog.Section.KIDS -> emptyList()
        GalleryCatalog.Section.TRENDING -> emptyList()   // photo previews not wired for trend cards
        GalleryCatalog.Section.BEARDS -> TryOnCatalog.BEARDS.map { it.id }.filter { it != "none" }
        GalleryCatalog.Section.MUSTACHES -> TryOnCatalog.STACHES.map { it.id }.filter { it != "none" }
    }

    /**
     * Label of the current section, used only in the batch confirmation message.
     */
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
        // A tap while a batch is running only asks it to stop; the new label shows that the stop
        // is pending.
        if (batchRunning) { batchCancel = true; btnLoadPhotos.text = "Stopping…"; return }
        if (photoBusy) {
            Toast.makeText(this, "A photo preview is already being created…", Toast.LENGTH_SHORT).show(); return
        }
        // Only styles with no saved preview are counted, priced and generated.
        val ids = currentPhotoIds().filter { !PhotoPreviewCache.exists(filesDir, it) }
        if (ids.isEmpty()) {
            Toast.makeText(this, "All photo previews here are already on this phone ✓", Toast.LENGTH_SHORT).show(); return
        }
        val tok = token() ?: run { showTokenDialog(explain = true); return }
        // cost from the selected engine's per-image rate
        val engine = engineSelection()
        val per = AiEngine.singlePriceUsd(engine)
        // Example: 12 missing previews at a rate of 0.04 give "0.48". Locale.US keeps a dot as the
        // decimal separator in every locale.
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
        // The flags are set before the worker starts, so a second tap already counts as a stop
        // request and a single preview is refused.
        batchRunning = true; batchCancel = false
        btnLoadPhotos.text = "⏹ Stop loading photo previews"
        setPhotoBusy(true, "Creating photo previews… 0/${ids.size}")
        // The batch runs on a new thread through AiStudioRunPreviewBatch, which receives the ids,
        // this activity and the token.
        thread(block = AiStudioRunPreviewBatch(ids, this, tok))
    }

    /** Checks the inputs the current mode needs, then generates. In hair mode without a reference
     *  photo, a typed idea is confirmed (translated) first. */
    private fun onGenerate() {
        // Checks run in a fixed order: not busy, token, photo, then what the mode needs, each
        // stopping with a hint.
        if (busy) return
        val tok = token() ?: run { showTokenDialog(explain = true); return }
        val uri = photoUri ?: run {
            Toast.makeText(this, "Pick or take a photo first", Toast.LENGTH_SHORT).show(); return
        }
        val genderTarget = selectedGender
        if (mode == AiModes.StudioMode.GENDER && genderTarget == null) {
            Toast.makeText(this, "Choose Man or Woman first", Toast.LENGTH_SHORT).show(); return
        }
        // In Scene mode the custom tile needs a background photo. The picker opens and generation
        // stops, so the user taps Create again after picking one.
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
        // A typed idea only counts in Hair mode without a reference photo; a null from
        // sanitizeIdea means there is no idea and skips the confirmation.
        val idea = if (mode == AiModes.StudioMode.HAIR && refStyleUri == null) {
            ComboPrompt.sanitizeIdea(etMyIdea.text?.toString())
        } else null
        if (idea != null) {
            // The confirmation calls back later, so busy is checked again and a generation that
            // started in the meantime is not started a second time.
            IdeaTranslator.confirmIdea(this, idea) { englishIdea ->
                if (!busy) composeAndGenerate(tok, uri, genderTarget, englishIdea)
            }
            return
        }
        composeAndGenerate(tok, uri, genderTarget, null)
    }

    /**
     * Errors whose message is meant for the user. composeAndGenerate and onPhotoButton show the
     * message as it is, while other exceptions get a generic text.
     */
    internal class AiError(message: String) : Exception(message)

    /**
     * Builds the prompt for the current studio mode, then encodes the photo (and a second
     * photo where the mode needs one), runs the prediction in the background and shows the result.
     */
    private fun composeAndGenerate(tok: String, uri: Uri, genderTarget: AiModes.GenderTarget?, idea: String?) {
        /**
         * Set only by the modes that send two images: a reference style, a custom background or
         * the duo partner.
         */
        var multiSecondUri: Uri? = null
        val prompt = when (mode) {
            AiModes.StudioMode.HAIR -> {
                val refStyle = refStyleUri
                // A reference style photo, from the library or picked by hand, overrides the
                // gallery, the preset, the idea and all add-ons.
                if (refStyle != null) {
                    multiSecondUri = refStyle
                    if (libraryMode) {
                        if (libraryFacial) StyleLibrary.facialHairPrompt() else StyleLibrary.styleLibraryPrompt()
                    } else {
                        AiModes.referenceStylePrompt()
                    }
                } else {
                    val style = GalleryCatalog.styleById(selectedHairId)
                    // Plain path, with no idea and no add-ons. A gallery style uses its own
                    // prompt; otherwise a preset hairstyle is used, with a beard and moustache
                    // only for groups that have facial hair.
                    if (idea == null && comboExtraCount() <= 0) {
                        if (style != null) {
                            AiPrompts.galleryPrompt(style)
                        } else {
                            val hair = selectedHairId?.let { TryOnCatalog.hairById(it) }
                                ?: TryOnCatalog.hairStyles(group).first()
                            val beard = if (group.facialHair) TryOnCatalog.beardById(selectedBeardId) else null
                            val stache = if (group.facialHair) TryOnCatalog.stacheById(selectedStacheId) else null
                            AiPrompts.fullPrompt(hair, beard, stache)
                        }
                    } else {
                        // An idea or a gallery style replaces the preset haircut.
                        val hair = if (idea == null && style == null) {
                            selectedHairId?.let { TryOnCatalog.hairById(it) }
                                ?: TryOnCatalog.hairStyles(group).first()
                        } else {
                            null
                        }
                        val beard = if (hair != null && group.facialHair) TryOnCatalog.beardById(selectedBeardId) else null
                        val stache = if (hair != null && group.facialHair) TryOnCatalog.stacheById(selectedStacheId) else null
                        ComboPrompt.comboPrompt(hair, if (idea == null) style else null, beard, stache, idea,
                            comboAge, comboMood, comboScene, comboOutfit, comboOutfitYoung)
                    }
                }
            }
            AiModes.StudioMode.AGE -> AiModes.agePrompt(selectedAge)
            AiModes.StudioMode.MOOD -> AiModes.moodPrompt(AiModes.MOODS[selectedMoodIndex])
            // The !! cannot fail, because onGenerate stops the Gender mode while no target is
            // chosen.
            AiModes.StudioMode.GENDER -> AiModes.genderPrompt(genderTarget!!, selectedGenderAge)
            AiModes.StudioMode.SCENE -> {
                if (selectedFamousIndex >= 0) {
                    AiModes.scenePrompt(AiModes.FAMOUS_PLACES[selectedFamousIndex], selectedSceneMood())
                } else if (selectedSceneIndex >= AiModes.SCENES.size) {
                    // The custom background photo is sent as the second image.
                    multiSecondUri = customBgUri
                    AiModes.customBackgroundPrompt(selectedSceneMood())
                } else {
                    AiModes.scenePrompt(AiModes.SCENES[selectedSceneIndex], selectedSceneMood())
                }
            }
            AiModes.StudioMode.DUO -> {
                // The second person's photo goes second; the main photo is always first in the
                // list.
                multiSecondUri = duoUri
                AiModes.duoPrompt(selectedDuoMood(), duoScene)
            }
            AiModes.StudioMode.WARDROBE -> {
                // Falls back to the section's first outfit if none has been chosen yet.
                val outfit = selectedOutfit
                    ?: WardrobeCatalog.categories(wardrobeSection).first().outfits.first()
                AiPrompts.outfitPrompt(outfit, wardrobeSection == WardrobeCatalog.Section.YOUNG)
            }
        }
        /**
         * The prompt is built on the UI thread from the current selections; only encoding, network
         * calls and decoding run in the worker below.
         */
        setBusy(true, "Preparing your photo\u2026")
        thread {
            try {
                // The main photo is decoded again at a long edge of at most 1536 for upload.
                val bitmap = decodeBitmap(uri, 1536)
                    ?: throw AiError("Could not read that photo \u2014 try another one")
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                val imageB64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                runOnUiThread {
                    // The status text is only changed while busy is still set.
                    if (busy) tvStatus.text = "Creating your AI photo\u2026 (about 10\u201330 seconds)"
                }
                val second = multiSecondUri
                // With a second image, both go to runMultiPrediction in order; otherwise a
                // single-image prediction runs.
                val outputUrl = if (second != null) {
                    val secondBitmap = decodeBitmap(second, 1536)
                        ?: throw AiError("Could not read the second photo \u2014 pick it again")
                    val secondStream = ByteArrayOutputStream()
                    secondBitmap.compress(Bitmap.CompressFormat.JPEG, 90, secondStream)
                    replicate.runMultiPrediction(tok, prompt,
                        listOf(imageB64, Base64.encodeToString(secondStream.toByteArray(), Base64.NO_WRAP)))
                } else {
                    replicate.runPrediction(tok, prompt, imageB64)
                }
                runOnUiThread {
                    if (busy) tvStatus.text = "Downloading your photo\u2026"
                }
                val bytes = replicate.downloadBytes(outputUrl)
                val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw AiError("The AI returned an unreadable image \u2014 please try again")
                // The result replaces the main image while the original stays in the strip for
                // comparison; the save and share actions appear.
                runOnUiThread {
                    resultBitmap = result
                    imgPhoto.setImageBitmap(result)
                    lblMainPhoto.text = "Result"
                    resultActions.visibility = View.VISIBLE
                    setBusy(false, null)
                    // Only results from the Style Library get a lasting summary; setBusy(false)
                    // above has already hidden the status for other results.
                    if (libraryMode) {
                        val name = libraryStyleName?.let { "\u201c$it\u201d " } ?: ""
                        val summary = if (libraryFacial) {
                            "Done \u2713 The " + name +
                                "facial hair from the Style Library was copied onto your photo \u2014 your original is above for comparison."
                        } else {
                            "Done \u2713 The " + name +
                                "hairstyle from the Style Library was applied to your photo \u2014 your original is above for comparison."
                        }
                        tvStatus.text = summary
                        tvStatus.visibility = View.VISIBLE
                        Toast.makeText(this, summary, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: AiError) {
                // AiError must be caught before Exception, its supertype, and its message is shown
                // as it is.
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(this,
                        "No connection \u2014 check internet and retry (" + e.javaClass.simpleName + ")",
                        Toast.LENGTH_LONG).show()
                }
            } catch (t: Throwable) {
                // Throwable also catches Errors such as OutOfMemoryError, so busy is reset and the
                // button enabled again in every failure.
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(this,
                        "Something went wrong while creating your photo (" + t.javaClass.simpleName +
                            ") \u2014 please try again",
                        Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Controls only the generation state. Unlike setPhotoBusy it does not look at a running
     * preview.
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
        // The name is built from the current selections at the moment of saving or sharing.
        val base = when (mode) {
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
                selectedFamousIndex >= 0 -> "Scene-${AiModes.FAMOUS_PLACES[selectedFamousIndex].name}"
                selectedSceneIndex >= AiModes.SCENES.size -> "MyBackground"
                else -> "Scene-${AiModes.SCENES[selectedSceneIndex].name}"
            }
            AiModes.StudioMode.DUO -> "Duo"
            AiModes.StudioMode.WARDROBE -> "Outfit-" + (selectedOutfit?.name ?: "Look")
        }
        // Example: "Mood-Big Smile!" becomes "Mood-Big-Smile"; each run of other characters turns
        // into one hyphen, and hyphens at either end are trimmed.
        val safe = base.replace(Regex("[^A-Za-z0-9]+"), "-").trim('-')
        // Locale.US keeps the timestamp in ASCII digits in any locale.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        return "FaceStyle-AI-$safe-$stamp.jpg"
    }

    private fun saveResult() {
        val bmp = resultBitmap ?: run {
            Toast.makeText(this, "Create a photo first", Toast.LENGTH_SHORT).show(); return
        }
        val name = resultFileName()
        thread {
            var savedOk = false
            try {
                // From Android Q on, the image is inserted through MediaStore under Pictures in a
                // named subfolder; older versions write to the app's external pictures folder and
                // ask the media scanner to index the file.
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
                // Reached only if every step above succeeded; any exception leaves savedOk false.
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
                // The shared copy is written to a cache subfolder and exposed through the
                // FileProvider authority, because a plain file path cannot be handed to other
                // apps.
                val dir = File(cacheDir, "shared").apply { mkdirs() }
                val f = File(dir, resultFileName())
                FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                val uri = FileProvider.getUriForFile(this@AiStudioActivity,
                    "com.dravozo.app.fileprovider", f)
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "image/jpeg"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Grants the receiving app read access to this one content URI.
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
