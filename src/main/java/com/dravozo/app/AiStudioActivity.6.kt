package com.dravozo.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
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

    private lateinit var mode: AiModes.StudioMode
    private lateinit var section: GalleryCatalog.Section

    private lateinit var btnGenerate: Button
    private lateinit var btnLangEnIdea: Button
    private lateinit var btnLangUrIdea: Button

    // ── FUN SCENE (each mode keeps its own in-page state) ──
    private val sceneChips = mutableListOf<LinearLayout>()
    private val famousChips = mutableListOf<LinearLayout>()
    /**
     * Any index at or past SCENES.size means their own words, and selectedSceneTag maps it to
     * "sceneCustom".
     */
    private var selectedSceneIndex: Int = 0        // a fixed scene chip; past the last one = their own words
    private var selectedFamousIndex: Int = -1      // -1 none · otherwise a famous-place chip
    private var selectedSceneMoodIndex: Int = 0    // below 0 = keep their mood

    // ── DOUBLE PHOTO (Duo) ──
    private lateinit var duoMoodRow: LinearLayout
    private lateinit var duoSceneRow: LinearLayout
    private val duoMoodChips = mutableListOf<LinearLayout>()
    private val duoSceneChips = mutableListOf<LinearLayout>()
    private var duoMoodIndex: Int = 0
    private var duoScene: AiModes.Scene? = null    // null = the first photo's own place

    // ── COMBO → hair + optional age / mood / scene / outfit, ONE shot ──
    private lateinit var btnComboAge: Button
    private lateinit var btnComboMood: Button
    private lateinit var btnComboScene: Button
    private lateinit var btnComboWardrobe: Button
    /**
     * A null add-on means no change for that part.
     */
    private var comboAge: Int? = null
    private var comboMood: AiModes.Mood? = null
    private var comboScene: AiModes.Scene? = null
    private var comboOutfit: WardrobeCatalog.Outfit? = null
    private var comboOutfitYoung: Boolean = false

    // ── voice input via the phone's speech recognizer — pick which language mic ──
    private val speechLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val spoken = SpeechInput.extractText(result.resultCode, result.data) ?: return@registerForActivityResult
        // Each mode sends speech to its own idea box. Any mode not listed here falls through to
        // the HAIR box.
        val target = when (mode) {
            AiModes.StudioMode.DUO -> findViewById<EditText>(R.id.etIdeaDuo)
            AiModes.StudioMode.COMBINE -> findViewById<EditText>(R.id.etIdeaCombine)
            AiModes.StudioMode.PHOTOSHOOT -> findViewById<EditText>(R.id.etIdeaPhotoshoot)
            AiModes.StudioMode.FAMOUS -> findViewById<EditText>(R.id.etIdeaFamous)
            AiModes.StudioMode.AGE -> findViewById<EditText>(R.id.etIdeaAge)
            AiModes.StudioMode.MOOD -> findViewById<EditText>(R.id.etIdeaMood)
            AiModes.StudioMode.WARDROBE -> findViewById<EditText>(R.id.etIdeaWardrobe)
            AiModes.StudioMode.COMBO -> findViewById<EditText>(R.id.etIdeaCombo)
            AiModes.StudioMode.ARENA -> findViewById<EditText>(R.id.etIdeaArena)
            else -> findViewById<EditText>(R.id.etIdeaHair)       // HAIR
        }
        // findViewById may give null, so a missing box gets no text instead of crashing.
        val current = target?.text?.toString()?.trim().orEmpty()
        // New speech is added after the existing text with one space, so several dictations build
        // up one idea.
        target?.setText(if (current.isEmpty()) spoken else "$current $spoken")
    }

    companion object {
        private const val PREFS = "facestyle_prefs"
        private const val KEY_SPEECH_URDU = "speech_urdu"  // which mic language
    }

    // ── combo button labels (a small readable tick shows which add-ons are set) ──
    private fun refreshComboUi() {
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
        // The combo label appears only in HAIR mode when at least one add-on is set.
        btnGenerate.text = if (mode == AiModes.StudioMode.HAIR && comboExtraCount() > 0)
            "✨ Create My Combo Photo" else "✨ Create My Photo"
    }

    // ── which microphone language (saved; defaults to English) ──
    private fun speechUrdu(): Boolean =
        getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SPEECH_URDU, false)

    private fun setSpeechUrdu(urdu: Boolean) {
        // apply() updates the in-memory prefs at once, so refreshSpeechToggle reads the new value
        // right away.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_SPEECH_URDU, urdu).apply()
        refreshSpeechToggle()
    }

    private fun refreshSpeechToggle() {
        val urdu = speechUrdu()
        btnLangEnIdea.text = if (urdu) "EN" else "✓ EN"
        btnLangUrIdea.text = if (urdu) "✓ اردو" else "اردو"
    }

    /** Open the microphone for the chosen language, or say it isn't available. */
    private fun startSpeech() {
        // With no speech recognizer installed, launch throws ActivityNotFoundException; a message
        // is shown instead.
        try {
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
        // Index 0 is None, so a picked index of which maps to AGES[which - 1].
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
        // This list is built in the same order as the labels below, so label index minus one finds
        // the right entry. For example, with 3 scenes, which = 4 gives all[3], the first famous
        // place.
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
        val sections = WardrobeCatalog.Section.values()
        val labels = arrayOf<CharSequence>("None — keep their outfit") +
                sections.map { it.label }
        AlertDialog.Builder(this)
            .setTitle("🎭 Combo — add an outfit: who is it for?")
            .setItems(labels) { _, which ->
                if (which == 0) {
                    // Clearing the outfit also resets the young flag, so it never outlives its
                    // outfit.
                    comboOutfit = null
                    comboOutfitYoung = false
                    refreshComboUi()
                } else {
                    // Same offset as the other pickers: sections[which - 1] skips the None row.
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
                // The young flag is set only here, together with the outfit, so the two always
                // come from the same pick.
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
     * The tags built here must match the ones given to the Duo scene chips in buildDuoChips
     * ("none", "scene$i", "famous$i"). SCENES is checked first, so a scene that is also in
     * FAMOUS_PLACES gets its "scene" tag.
     */
    private fun duoSceneTag(): String = when (val s = duoScene) {
        null -> "none"
        else -> if (AiModes.SCENES.contains(s)) "scene${AiModes.SCENES.indexOf(s)}"
        else "famous${AiModes.FAMOUS_PLACES.indexOf(s)}"
    }

    private fun selectDuoMood(index: Int) {
        duoMoodIndex = index
        // Index -1 maps to the "none" tag of the Keep Theirs chip. Any other index uses the mood
        // name, matching the tags given in buildDuoChips.
        refreshChipStates(duoMoodChips, if (index < 0) "none" else AiModes.MOODS[index].name, null)
    }

    private fun selectDuoScene(scene: AiModes.Scene?) {
        duoScene = scene
        refreshChipStates(duoSceneChips, duoSceneTag(), null)
    }

    /** (Re)build the two Duo mood/scene chip rows — mood defaults to "keep each
     *  face's own"; scene defaults to "the first photo's own place". */
    private fun buildDuoChips() {
        // Both the views and the list are cleared, so a rebuild never leaves duplicate or stale
        // chips.
        duoMoodRow.removeAllViews(); duoMoodChips.clear()
        makeSimpleChip("😐 Keep Theirs", "none", 0) { selectDuoMood(-1) }
            .also { duoMoodRow.addView(it); duoMoodChips.add(it) }
        AiModes.MOODS.forEachIndexed { i, mood ->
            makeSimpleChip(mood.name, mood.name, 0) { selectDuoMood(i) }
                .also { duoMoodRow.addView(it); duoMoodChips.add(it) }
        }
        // Highlights the Keep Theirs chip as the default.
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
        // Highlights the first-photo's-place chip as the default.
        refreshChipStates(duoSceneChips, "none", null)
    }

    // ── SCENE chip helper (fixed scene chips + famous-place chips) ──
    private fun selectedSceneTag(): String = when {
        // A famous-place pick takes priority over the fixed-scene index, so only one scene tag is
        // ever reported.
        selectedFamousIndex >= 0 -> "famous$selectedFamousIndex"
        selectedSceneIndex >= AiModes.SCENES.size -> "sceneCustom"
        else -> "scene$selectedSceneIndex"
    }

    private fun refreshSceneChipStates() {
        refreshChipStates(sceneChips, selectedSceneTag(), null)
        // Both rows get the same tag, and the "scene" and "famous" prefixes differ, so picking in
        // one row clears the highlight in the other.
        refreshChipStates(famousChips, selectedSceneTag(), null)
    }

    // ── FUN SCENE: the selected mood chip's tag ──
    private fun selectedSceneMoodTag(): String =
        if (selectedSceneMoodIndex < 0) "none" else AiModes.MOODS[selectedSceneMoodIndex].name

}
