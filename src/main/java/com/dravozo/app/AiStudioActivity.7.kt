package com.dravozo.app

import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kotlin.concurrent.thread

class AiStudioActivity : AppCompatActivity() {

    private val styleChips = mutableListOf<LinearLayout>()

    private lateinit var modeRow: LinearLayout
    private lateinit var scrollStyles: HorizontalScrollView
    private val modeChips = mutableListOf<LinearLayout>()

    // Create a Person
    private lateinit var ageRow: LinearLayout
    private lateinit var moodRow: LinearLayout
    private val ageChips = mutableListOf<LinearLayout>()
    private val moodChips = mutableListOf<LinearLayout>()

    // Gender Swap / Gender & Age Change
    private var selectedGender: AiModes.GenderTarget? = null
    private lateinit var genderRow: LinearLayout
    private val genderChips = mutableListOf<LinearLayout>()
    private lateinit var genderAgeRow: LinearLayout
    private val genderAgeChips = mutableListOf<LinearLayout>()

    /**
     * Stays 0 until an age chip is picked.
     */
    private var selectedGenderAge = 0

    // AI Backgrounds
    private lateinit var sceneRow: LinearLayout
    private val sceneChips = mutableListOf<LinearLayout>()
    private lateinit var famousRow: LinearLayout
    private val famousChips = mutableListOf<LinearLayout>()
    private lateinit var sceneMoodRow: LinearLayout
    private val sceneMoodChips = mutableListOf<LinearLayout>()
    private var customBgUri: Uri? = null

    /**
     * The first StudioMode constant is the default mode.
     */
    private var mode: AiModes.StudioMode = AiModes.StudioMode.values().first()
    private var selectedAge = 0
    private var selectedMoodIndex = 0              // index into AiModes.MOODS
    private var selectedSceneIndex = 0
    private var selectedFamousIndex = -1           // -1 = use the preset list
    private var selectedSceneMoodIndex = -1        // -1 = keep the photo's own mood

    private val bgPickLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) customBgUri = uri
        }

    /**
     * Any index of 0 or more must be below MOODS.size.
     */
    private fun selectedSceneMood(): AiModes.Mood? =
        if (selectedSceneMoodIndex < 0) null else AiModes.MOODS[selectedSceneMoodIndex]

    private fun selectScene(index: Int) {
        // Choosing a preset or My Photo clears any famous-place pick, so only one background
        // source is selected at a time.
        selectedFamousIndex = -1
        selectedSceneIndex = index
        refreshSceneChipStates()
        // The chip past the presets is "My Photo": ask for a picture if none is set yet.
        if (index >= AiModes.SCENES.size && customBgUri == null) {
            // Asks only while no custom picture is set; once one is chosen, tapping My Photo again
            // reuses it.
            bgPickLauncher.launch("image/*")
        }
    }

    private fun selectFamous(index: Int) {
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
        // Its index is SCENES.size, one past the last preset, so index i in sceneChips still
        // matches SCENES[i].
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
        // Tagged "none" and added first, so sceneMoodChips[i + 1] holds MOODS[i]; index -1 means
        // no mood is applied.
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
            // The tag is the age as a string, the same value the select and build calls pass. Age
            // chips are at least 64dp wide so short labels line up.
            val chip = makeSimpleChip("$age yrs", age.toString(), 64) { onPick(age) }
            row.addView(chip)
            chips.add(chip)
        }
        refreshChipStates(chips, selected.toString(), null)
    }

    private fun selectMood(index: Int) {
        selectedMoodIndex = index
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
        // MOODS must be non-empty, since selectedMoodIndex starts at 0 and is read here.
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
        // Passes null while no gender has been chosen yet.
        refreshChipStates(genderChips, selectedGender?.name, null)
    }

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
        // Does nothing when no style chip carries this tag.
        val chip = styleChips.firstOrNull { it.tag == id } ?: return
        // Posting waits for layout, since chip.left is only set once the row has been laid out.
        scrollStyles.post {
            // Leaves 16dp before the chip and clamps at 0. For example, with left = 10px at
            // density 2.0, 10 - 32 = -22, which becomes 0.
            scrollStyles.smoothScrollTo((chip.left - dp(16)).coerceAtLeast(0), 0)
        }
    }

    /**
     * Truncates toward zero. For example, 12dp at density 2.625 gives 31.5, which becomes 31px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /** Deletes the old preview cache directory once, in the background. */
    private fun purgeLegacyPreviewCacheOnce() {
        val prefs = getSharedPreferences("facestyle_prefs", MODE_PRIVATE)
        if (prefs.getBoolean("preview_cache_v2_purged", false)) return
        // The flag is saved before the delete thread starts, so the purge is never retried, even
        // if the deletion does not finish.
        prefs.edit().putBoolean("preview_cache_v2_purged", true).apply()
        thread {
            PhotoPreviewCache.deleteLegacyDir(filesDir)
        }
    }

    internal fun previewPromptFor(styleId: String): String? {
        // Catalogs are checked in this order and the first match wins. An id known to none of them
        // gives null.
        GalleryCatalog.styleById(styleId)?.let { return AiPrompts.galleryPrompt(it) }
        TryOnCatalog.hairById(styleId)?.let { return AiPrompts.fullPrompt(it, null, null) }
        TryOnCatalog.beardById(styleId)?.let { return AiPrompts.beardPreviewPrompt(it) }
        TryOnCatalog.stacheById(styleId)?.let { return AiPrompts.stachePreviewPrompt(it) }
        return null
    }
}
