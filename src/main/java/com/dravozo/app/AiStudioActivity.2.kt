package com.dravozo.app

import android.net.Uri
import android.os.Bundle
import android.view.View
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
import androidx.appcompat.app.AppCompatActivity
import java.io.File

class AiStudioActivity : AppCompatActivity() {

    private lateinit var imgPhoto: ImageView
    private lateinit var tvNoPhoto: TextView
    private lateinit var lblMainPhoto: TextView
    private lateinit var originalStrip: View
    private lateinit var imgOriginalThumb: ImageView
    private lateinit var resultActions: View

    private var photoUri: Uri? = null
    private var refStyleUri: Uri? = null

    /**
     * True only when both Style Library files were found in onCreate. Picking a reference photo by
     * hand or clearing the reference sets it back to false.
     */
    private var libraryMode: Boolean = false
    private var libraryFacial: Boolean = false
    private var libraryStyleName: String? = null
    private lateinit var tvTokenStatus: TextView
    private lateinit var tvShapeInfo: TextView
    private lateinit var btnAiPick: Button
    private lateinit var btnGenerate: Button
    private lateinit var progress: ProgressBar
    lateinit var tvStatus: TextView
    private lateinit var groupRow: LinearLayout
    private lateinit var styleRow: LinearLayout
    private lateinit var beardRow: LinearLayout
    private lateinit var stacheRow: LinearLayout
    private lateinit var scrollStyles: HorizontalScrollView
    private lateinit var modeRow: LinearLayout
    private lateinit var pickerHair: View
    private lateinit var pickerAge: View
    private lateinit var pickerMood: View
    private lateinit var pickerGender: View
    private lateinit var pickerScene: View
    private lateinit var pickerDuo: View
    private lateinit var pickerWardrobe: View
    private lateinit var wardrobeSectionRow: LinearLayout
    private lateinit var wardrobeCatRow: LinearLayout
    private lateinit var wardrobeOutfitRow: LinearLayout
    private lateinit var sceneRow: LinearLayout
    private lateinit var famousRow: LinearLayout
    private lateinit var sceneMoodRow: LinearLayout
    private lateinit var tvBgStatus: TextView
    private lateinit var tvDuoStatus: TextView
    private lateinit var imgDuoThumb: ImageView
    private lateinit var tvRefStyle: TextView
    private lateinit var btnClearRefStyle: Button
    private lateinit var etMyIdea: EditText
    private lateinit var btnComboAge: Button
    private lateinit var btnComboMood: Button
    private lateinit var btnComboScene: Button
    private lateinit var btnComboWardrobe: Button
    private lateinit var btnMicIdea: Button
    private lateinit var btnLangEnIdea: Button
    private lateinit var btnLangUrIdea: Button
    private lateinit var duoMoodRow: LinearLayout
    private lateinit var duoSceneRow: LinearLayout
    private lateinit var ageRow: LinearLayout
    private lateinit var moodRow: LinearLayout
    private lateinit var genderRow: LinearLayout
    private lateinit var genderAgeRow: LinearLayout
    private lateinit var sectionRow: LinearLayout
    private lateinit var catRow: LinearLayout
    private lateinit var lblGroup: TextView
    private lateinit var scrollGroup: View
    private lateinit var lblCategory: TextView
    private lateinit var scrollCat: View
    private lateinit var lblGridTitle: TextView
    lateinit var btnLoadPhotos: Button
    private lateinit var btnEngine: Button
    private lateinit var tvEngineNote: TextView

    /**
     * Null when neither the intent nor the saved preference gives a value in TryOnCatalog.SHAPES.
     * In that case the AI pick does nothing and the default hairstyle is the first in the group.
     */
    private var shape: String? = null
    private lateinit var group: TryOnCatalog.Group

    // Which top-level Style Gallery section is shown.
    private lateinit var section: GalleryCatalog.Section
    private var womenCategory: String? = null
    private var kidsCategory: String? = null
    private var trendingAudience: String? = null

    // ── Photo picking ─────────────────────────────────────────────
    private val pickLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) setPhoto(uri)
        }
    /**
     * Every launcher is a field initializer, so it is registered during construction, before the
     * activity starts, as the Activity Result API requires. A null uri means the picker was
     * cancelled, and the current state is kept.
     */
    private val bgPickLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                bgPhotoUri = uri
                tvBgStatus.text = "Your photo is ready ✓"
            }
        }
    private val refStyleLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                refStyleUri = uri
                // A hand-picked reference replaces any Style Library reference, so it must no
                // longer be treated as a library style.
                libraryMode = false
                tvRefStyle.text = "Style photo ready ✓ — tap \"Create My Photo\" to use it"
                tvRefStyle.setTextColor(android.graphics.Color.parseColor("#9FE6A0"))
                btnClearRefStyle.visibility = View.VISIBLE
            }
        }
    private val duoPickLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                duoPhotoUri = uri
                tvDuoStatus.text = "Companion photo ready ✓"
                tvDuoStatus.setTextColor(android.graphics.Color.parseColor("#9FE6A0"))
                imgDuoThumb.setImageURI(uri)
                imgDuoThumb.visibility = View.VISIBLE
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        purgeLegacyPreviewCacheOnce()
        setContentView(R.layout.activity_ai_studio)
        ThemeApply.apply(this)
        Chrome.attach(this, 3)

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
        // Any other value, including a missing extra, falls back to MEN.
        group = if (genderArg == "women") TryOnCatalog.Group.WOMEN else TryOnCatalog.Group.MEN
        // Both sources are checked against SHAPES, so a stale or unknown saved value never reaches
        // the catalog lookups.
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
        btnClearRefStyle.setOnClickListener {
            // This resets all library state together with the reference, so a later generation
            // uses none of it.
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
            // The AI pick needs a face shape, so without one the tap is ignored.
            val s = shape ?: return@setOnClickListener
            // section is lateinit, so it must be set before this handler can run.
            when (section) {
                GalleryCatalog.Section.MEN -> {
                    // Style chips are rebuilt before selecting, so the chip for the chosen id
                    // exists when it is selected and scrolled to.
                    val id = TryOnCatalog.bestHair(group, s).id
                    buildStyleChips()
                    selectHair(id)
                    scrollChipIntoView(id)
                    // Beard and mustache are only auto-picked for groups that have facial hair.
                    if (group.facialHair) {
                        selectBeard(TryOnCatalog.bestBeard(s).id)
                        selectStache(TryOnCatalog.bestMustache(s).id)
                    }
                }
                GalleryCatalog.Section.WOMEN -> {
                    val best = GalleryCatalog.bestWomen(s)
                    // The category chips are rebuilt only when the best match lies in another
                    // category. The style chips are rebuilt after this, so the grid shows that
                    // category.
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

        // Chips are built in this order: sections and groups, then categories, then visibility,
        // then styles. Each later step relies on the state the earlier ones set.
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
        // first() throws if the group has no hairstyles. This selection happens after
        // buildStyleChips, so the chip exists.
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
        // This runs after all chip rows are built. A missing or unknown value opens HAIR, and
        // lowercase() makes the match case-insensitive, so "Age" selects AGE.
        selectMode(initialMode)

        // ── Opened from the Style Library ──────────────────────────────
        // The library style photo becomes the reference style and the
        // library photo is loaded as the main photo.
        if (savedInstanceState == null) {
            val libHair = intent.getStringExtra("library_ref_path")
            val libPhoto = intent.getStringExtra("library_photo_path")
            // If only one of the two paths is given, the error branch below runs, because both
            // files are required.
            if (libHair != null || libPhoto != null) {
                // Both files must actually exist with content.
                val hairFile = libHair?.let { File(it) }
                val photoFile = libPhoto?.let { File(it) }
                // Both files must exist and be non-empty. An empty file counts as missing.
                if (hairFile != null && photoFile != null &&
                    hairFile.exists() && photoFile.exists() &&
                    hairFile.length() > 0L && photoFile.length() > 0L
                ) {
                    libraryMode = true
                    libraryFacial = intent.getBooleanExtra("library_facial", false)
                    // A blank name is treated as absent, so the text never shows empty quotes.
                    libraryStyleName = intent.getStringExtra("library_style_name")
                        ?.takeIf { it.isNotBlank() }
                    refStyleUri = Uri.fromFile(hairFile)
                    // The trailing space keeps the sentence spaced. A name "Fade" gives "Style
                    // Library “Fade” photo ready ✓", and with no name the text reads "Style
                    // Library photo ready ✓".
                    val pretty = libraryStyleName?.let { "“$it” " } ?: ""
                    // The text names facial hair or hairstyle depending on the library_facial
                    // extra, which defaults to false.
                    tvRefStyle.text = if (libraryFacial)
                        "Style Library ${pretty}photo ready ✓ — Create My Photo " +
                            "will copy its facial hair onto your photo."
                    else
                        "Style Library ${pretty}photo ready ✓ — Create My Photo " +
                            "will copy its hairstyle onto your photo."
                    btnClearRefStyle.visibility = View.VISIBLE
                    val libUri = Uri.fromFile(photoFile)
                    // Generation starts automatically only if setPhoto left photoUri set.
                    setPhoto(libUri)
                    // Generate right away once the photo has loaded.
                    if (photoUri != null) onGenerate()
                } else {
                    // Show a recoverable message when the library files are missing.
                    val message =
                        "The Style Library photos could not be loaded — please go back and pick the style again."
                    // The message goes to both the status line and a toast, so it stays visible
                    // after the toast disappears.
                    tvStatus.text = message
                    tvStatus.visibility = View.VISIBLE
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

}
