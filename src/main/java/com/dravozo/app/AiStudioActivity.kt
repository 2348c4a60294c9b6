package com.dravozo.app

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class AiStudioActivity : AppCompatActivity() {

    companion object {
        const val KEY_PREVIEW_V2_PURGED = "preview_cache_v2_purged"
        /**
         * This is the SharedPreferences file name. KEY_TOKEN and KEY_LAST_SHAPE are keys stored
         * inside it.
         */
        const val PREFS = "facestyle_prefs"
        const val KEY_TOKEN = "replicate_token"
        const val KEY_LAST_SHAPE = "last_shape"
        private const val NANO_URL = "https://api.replicate.com/v1/models/google/nano-banana/predictions"
        private const val MODEL_URL = "https://api.replicate.com/v1/models/black-forest-labs/flux-kontext-pro/predictions"
        /**
         * These are the Intent extra keys this screen reads. Callers must use these constants so
         * the names match.
         */
        const val EXTRA_MODE = "initial_mode"
        const val EXTRA_GENDER = "gender"
        const val EXTRA_SHAPE = "shape"
        const val EXTRA_LIBRARY_NAME = "library_style_name"
        const val EXTRA_LIBRARY_PHOTO = "library_photo_path"
        const val EXTRA_LIBRARY_REF = "library_ref_path"
        const val EXTRA_LIBRARY_FACIAL = "library_facial"
    }

    private var shape: String? = null
    private var photoUri: Uri? = null
    private var originalBitmap: Bitmap? = null
    private var libraryMode = false
    private var libraryFacial = false
    private var libraryStyleName: String? = null

    // Hairstyle picker
    private var group: TryOnCatalog.Group = TryOnCatalog.Group.MEN
    private var selectedHairId: String? = null
    private var selectedBeardId: String = "none"
    private var selectedStacheId: String = "none"

    // Mode selection
    private var mode: AiModes.StudioMode = AiModes.StudioMode.HAIR
    private var selectedAge = 30
    private var selectedGenderAge = 30
    // AI Trends: scene background + mood presets
    private var selectedSceneIndex = 0
    private var selectedMoodIndex = 0
    private var selectedSceneMoodIndex = -1        // AI Trends scene preset (-1 = none)
    private var selectedFamousIndex = -1           // Famous person (-1 = none)
    private var duoScene: AiModes.Scene? = null
    private var duoMoodIndex = -1
    private var duoUri: Uri? = null                // second person for couple photos
    private var wardrobeSection: WardrobeCatalog.Section = WardrobeCatalog.Section.WOMEN
    /**
     * Starts on the first WOMEN category to match the WOMEN default of wardrobeSection. first()
     * throws if that list is empty.
     */
    private var wardrobeCategory: String = WardrobeCatalog.WOMEN.first().name
    private var selectedOutfit: WardrobeCatalog.Outfit? = null
    private var selectedGender: AiModes.GenderTarget? = null
    private var customBgUri: Uri? = null           // user-supplied custom background photo
    private var refStyleUri: Uri? = null           // real style photo to copy a hairstyle from
    /**
     * Volatile, so a change made on one thread is seen by the others without a lock.
     */
    @Volatile private var photoBusy = false        // a photo is being loaded
    // Live preview thumbnails (by id) + the preview base each was rendered from.
    internal val previewImages = HashMap<String, ImageView>()
    private val previewBases = HashMap<String, StylePreview.Base>()
    // Trending gallery section and categories
    private var section: GalleryCatalog.Section = GalleryCatalog.Section.MEN
    /**
     * Each category starts on the first entry of its list. first() throws NoSuchElementException
     * if a list is empty.
     */
    private var womenCategory: String = GalleryCatalog.WOMEN_CATEGORIES.first()
    private var kidsCategory: String = GalleryCatalog.KIDS_CATEGORIES.first()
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
     * Volatile, so the batch loop sees a cancel request set from the UI thread.
     */
    @Volatile internal var batchCancel = false
    @Volatile internal var batchRunning = false
    /**
     * Volatile, so a second generation cannot see a stale false while one is already running.
     */
    @Volatile private var busy = false  // a generation is in flight
    private var comboOutfit: WardrobeCatalog.Outfit? = null
    private var comboOutfitYoung = false   // combo outfit: false = Adult, true = Child
    private var pendingCaptureFile: java.io.File? = null
    private var comboAge: Int? = null
    private var comboScene: AiModes.Scene? = null
    private var comboMood: AiModes.Mood? = null
    private var baseBitmapMan: android.graphics.Bitmap? = null
    private var baseBitmapWoman: android.graphics.Bitmap? = null


    /**
     * Reading this before any result has been assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultBitmap: android.graphics.Bitmap

    private val speechLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // SpeechInput picks one of the recognizer's candidates; it is appended to any idea
        // already typed.
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val results = data?.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS)
            // A null pick, for example when no candidates came back, leaves the idea text
            // untouched and shows no toast.
            val pick = SpeechInput.chooseText(results)
            if (pick != null) {
                // The existing text is trimmed and the spoken words are joined with one space. For
                // example, "short hair" plus "with fringe" gives "short hair with fringe".
                val existing = etMyIdea.text?.toString()?.trim().orEmpty()
                val merged = if (existing.isEmpty()) pick else "$existing $pick"
                etMyIdea.setText(merged)
                // Puts the cursor after the merged text, so further typing continues at the end.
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
            customBgUri = uri
            tvBgStatus.text = "Background photo ready ✓ — Create My Photo will place you into it."
            // The Custom tile sits right after the built-in scenes, at index SCENES.size. Adding a
            // built-in scene moves it along without any change here.
            selectScene(AiModes.SCENES.size) // the "Custom" tile
        }
    }

    // Real style photo to copy a hairstyle from (the user keeps their own face + body).
    private val refStyleLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            refStyleUri = uri
            tvRefStyle.text = "Style photo ready ✓ — Create My Photo will copy its hairstyle onto your photo."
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
        // TakePicture can report success yet leave a missing or zero-byte file, so the photo is
        // only accepted when the file really has content.
        if (saved && f != null && f.exists() && f.length() > 0) {
            setPhoto(android.net.Uri.fromFile(f))
        }
        // Cleared on every result, success or not, so a later capture never picks up a stale file.
        pendingCaptureFile = null
    }

    // Returns the captured photo path on RESULT_OK; result code 2 falls back to the TakePicture capture.
    private val studioCameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                val path = result.data?.getStringExtra("photo_path")
                val f = path?.let { java.io.File(it) }
                // A missing "photo_path" extra, a missing file or an empty file is ignored
                // silently.
                if (f != null && f.exists() && f.length() > 0) {
                    setPhoto(android.net.Uri.fromFile(f))
                }
            }
            // Result code 2 means the studio camera could not capture, so the system TakePicture
            // capture is used instead. Any other code, such as a cancel, leaves the current photo
            // unchanged.
            2 -> {
                launchTakePictureFallback()
            }
        }
    }

}
