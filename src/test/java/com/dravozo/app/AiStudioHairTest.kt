/*
 * Runs each hair-family job of AiStudioActivity from its start intent to a finished AI photo.
 * start builds the intent, openWithPhoto answers the photo picker, taps on tagged row children
 * choose entries, and generateAndWait presses Generate and waits for the result. Dialog steps idle
 * the main looper before reading or pressing, because dialogs and their handlers run from posted
 * work. withStandIn brackets each generating test with the server, and its single extension checks
 * the one recorded request: model, image count and an exact prompt rebuilt with the app's own
 * prompt builders.
 */
package com.dravozo.app

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replicate.ReplicateStandIn
import java.io.File

/** The studio's hair-family jobs, each from its start intent to the AI photo on screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiStudioHairTest {

    /**
     * Boolean extras go in as booleans and everything else as its string form, so "library_facial"
     * arrives as a boolean while shapes and paths arrive as text.
     */
    private fun start(gender: String, vararg extras: Pair<String, Any>): ActivityController<AiStudioActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), AiStudioActivity::class.java).putExtra("gender", gender)
        for ((k, v) in extras) if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
        return Robolectric.buildActivity(AiStudioActivity::class.java, intent).setup()
    }

    /** Opens the studio and answers its photo picker with a drawn photo. */
    private fun openWithPhoto(gender: String, vararg extras: Pair<String, Any>): AiStudioActivity {
        val a = start(gender, *extras).get()
        a.findViewById<Button>(R.id.btnPick).performClick()
        AiTestKit.answer(a, Intent().setData(AiTestKit.photo("me.jpg")))
        return a
    }

    /**
     * Rows hold children tagged with catalogue ids or names, so a tap by tag picks a specific
     * entry whatever its position.
     */
    private fun tap(a: AiStudioActivity, row: Int, tag: String) =
        a.findViewById<LinearLayout>(row).findViewWithTag<View>(tag).performClick()

    private fun generateAndWait(a: AiStudioActivity) {
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        awaitResult(a)
    }

    private fun awaitResult(a: AiStudioActivity) {
        // Waits for the result actions to show, then checks that the image on screen came back
        // from the server.
        AiTestKit.waitFor { a.findViewById<View>(R.id.resultActions).visibility == View.VISIBLE }
        assertTrue(AiTestKit.showsStandInResult(a.findViewById(R.id.imgPhoto)))
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText(): Pair<String, String> {
        // A dialog opened by a click may be posted, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val d = dialog()
        return d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString() to
            d.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    private fun pressGenerateInDialog() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks list row [which] of the menu dialog [button] opens. */
    private fun menuPick(a: AiStudioActivity, button: Int?, which: Int) {
        // A null button means the menu was already opened by the previous pick, as when a wardrobe
        // choice leads on to its categories and then its outfits.
        if (button != null) a.findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Clicks the list row by position. Idling afterwards lets any follow-up dialog appear
        // before the next call reads the latest one.
        dialog().listView.performItemClick(null, which, which.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T> withStandIn(body: (ReplicateStandIn) -> T): T {
        val server = AiTestKit.startStandIn()
        // stop runs even when the body throws, so a failed assertion does not leave the server
        // running for the next test.
        try { return body(server) } finally { server.stop() }
    }

    private fun ReplicateStandIn.single(images: Int, prompt: String) {
        // single() also asserts that exactly one request was made.
        val got = received().single()
        assertEquals("google/nano-banana", got.model)
        assertEquals(images, got.images)
        assertEquals(prompt, got.prompt)
    }

    @Test
    fun womenGalleryStyleFromACategoryMakesTheAiPhoto() = withStandIn { server ->
        val a = openWithPhoto("women")
        tap(a, R.id.sectionRow, "WOMEN")
        tap(a, R.id.catRow, "Curly")
        tap(a, R.id.styleRow, "gw064")
        generateAndWait(a)
        server.single(1, AiPrompts.galleryPrompt(GalleryCatalog.styleById("gw064")!!))
    }

    @Test
    fun trendingStyleMakesTheAiPhoto() = withStandIn { server ->
        val a = openWithPhoto("men")
        tap(a, R.id.sectionRow, "TRENDING")
        // In the trending section the category tag is "Women" even though the studio opened for
        // men.
        tap(a, R.id.catRow, "Women")
        tap(a, R.id.styleRow, "tw05")
        generateAndWait(a)
        server.single(1, AiPrompts.galleryPrompt(TrendingCatalog.styleById("tw05")!!))
    }

    @Test
    fun aiPickWithTheSavedShapeSelectsTheBestStyleAndGeneratesIt() = withStandIn { server ->
        RuntimeEnvironment.getApplication().getSharedPreferences(AiStudioActivity.PREFS, Context.MODE_PRIVATE)
            .edit().putString(AiStudioActivity.KEY_LAST_SHAPE, "Square").commit()
        val best = TryOnCatalog.bestHair(TryOnCatalog.Group.MEN, "Square")
        val a = openWithPhoto("men")
        // Another style and no facial hair first, so the pick visibly changes all three.
        tap(a, R.id.styleRow, TryOnCatalog.MEN_HAIR.first { it.id != best.id }.id)
        tap(a, R.id.beardRow, "none")
        tap(a, R.id.stacheRow, "none")
        // AI Pick selects the best hair for Square, and the beard and mustache it chooses show up
        // in the prompt below.
        a.findViewById<Button>(R.id.btnAiPick).performClick()
        assertTrue(a.findViewById<LinearLayout>(R.id.styleRow).findViewWithTag<View>(best.id).isSelected)
        generateAndWait(a)
        server.single(1, AiPrompts.fullPrompt(best, TryOnCatalog.bestBeard("Square"), TryOnCatalog.bestMustache("Square")))
    }

    @Test
    fun aiPickInTheWomenGalleryMovesToTheBestStylesCategoryAndKeepsItsBadge() {
        val best = GalleryCatalog.bestWomen("Round")
        // If the best style were in the first category, the category check below could pass
        // without AI Pick moving anything.
        assertNotEquals(GalleryCatalog.WOMEN_CATEGORIES[0], best.category)
        // Here the shape comes from the "shape" extra and no photo is picked, and AI Pick still
        // works.
        val a = start("women", "shape" to "Round").get()
        tap(a, R.id.sectionRow, "WOMEN")
        a.findViewById<Button>(R.id.btnAiPick).performClick()
        assertTrue(a.findViewById<LinearLayout>(R.id.catRow).findViewWithTag<View>(best.category).isSelected)
        val card = a.findViewById<LinearLayout>(R.id.styleRow).findViewWithTag<View>(best.def.id)
        assertTrue(card.isSelected)
        // The badge is a child view tagged "badge" inside the chosen card.
        assertEquals(View.VISIBLE, card.findViewWithTag<View>("badge").visibility)
    }

    @Test
    fun englishIdeaIsConfirmedThenMakesTheAiPhoto() = withStandIn { server ->
        val a = openWithPhoto("men")
        a.findViewById<EditText>(R.id.etMyIdea).setText("  a messy   quiff with blond tips. ")
        // A typed idea makes Generate open a confirmation dialog first, and nothing is sent until
        // its positive button is pressed.
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        assertEquals("✍️ My Idea — your instruction", dialogText().first)
        assertTrue(dialogText().second.contains("Change the person's hairstyle to a messy quiff with blond tips, exactly as described"))
        assertTrue(server.received().isEmpty())
        pressGenerateInDialog()
        awaitResult(a)
        // The idea the prompt is built from has lost its surrounding spaces, its repeated inner
        // spaces and its final period.
        server.single(1, ComboPrompt.ideaPrompt("a messy quiff with blond tips", young = false))
    }

    @Test
    fun urduIdeaIsTranslatedForTheConfirmOrRefusedWhenWordsStayUntranslated() = withStandIn { server ->
        val a = openWithPhoto("women")
        val idea = a.findViewById<EditText>(R.id.etMyIdea)
        // This first text contains words that stay untranslated, so the studio refuses it with a
        // dialog instead of sending it.
        idea.setText("سرخ بال")
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        assertEquals("Translation unavailable", dialogText().first)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idea.setText("لمبے گھنگریالے بال")
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        // The second text translates fully, and the confirm message shows its English form.
        assertTrue(dialogText().second.contains("Change the person's hairstyle to long curly hair, exactly as described"))
        assertTrue(server.received().isEmpty())
        pressGenerateInDialog()
        awaitResult(a)
        server.single(1, ComboPrompt.ideaPrompt("long curly hair", young = false))
    }

    @Test
    fun micAsksInTheRememberedLanguageAndAppendsTheWords() {
        val first = start("men")
        first.get().findViewById<Button>(R.id.btnLangUrIdea).performClick()
        // recreate rebuilds the activity, so the language chosen before must survive the rebuild.
        val a = first.recreate().get()
        // The chosen language button gets a check mark, and the other shows its plain label.
        assertEquals("✓ اردو", a.findViewById<Button>(R.id.btnLangUrIdea).text.toString())
        assertEquals("EN", a.findViewById<Button>(R.id.btnLangEnIdea).text.toString())
        val idea = a.findViewById<EditText>(R.id.etMyIdea)
        idea.setText("short hair ")
        a.findViewById<Button>(R.id.btnMicIdea).performClick()
        // answer returns the intent the activity launched. Only the first recognition result is
        // used, trimmed and appended with one space: "short hair " plus " with a side fringe "
        // gives "short hair with a side fringe".
        val asked = AiTestKit.answer(a, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
            arrayListOf(" with a side fringe ", "ignored")))
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.action)
        assertEquals("ur-PK", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals("short hair with a side fringe", idea.text.toString())

        a.findViewById<Button>(R.id.btnLangEnIdea).performClick()
        a.findViewById<Button>(R.id.btnMicIdea).performClick()
        // An answer with no results leaves the text as it was.
        assertEquals("en-US", AiTestKit.answer(a, Intent()).getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals("short hair with a side fringe", idea.text.toString())

        // A phone without a speech recogniser gets a message instead of a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        a.findViewById<Button>(R.id.btnMicIdea).performClick()
        assertEquals("🎤 Voice typing isn't available on this phone — please type your idea", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun referenceStylePhotoSendsBothImagesToNanoBananaAndOverridesATypedIdea() = withStandIn { server ->
        // Two-photo jobs stay on Nano Banana even with Kontext Pro chosen.
        RuntimeEnvironment.getApplication().getSharedPreferences(AiStudioActivity.PREFS, Context.MODE_PRIVATE)
            .edit().putString(AiEngine.PREF_KEY, AiEngine.PRO).commit()
        val a = openWithPhoto("men")
        a.findViewById<EditText>(R.id.etMyIdea).setText("a mullet")
        a.findViewById<Button>(R.id.btnRefStyle).performClick()
        AiTestKit.answer(a, Intent().setData(AiTestKit.photo("style.jpg", background = Color.rgb(120, 200, 120))))
        // Once a reference photo is set, its clear button appears.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnClearRefStyle).visibility)
        generateAndWait(a)
        // The reference photo takes precedence over the typed "a mullet": the prompt is the
        // reference-style one, and both photos are attached.
        server.single(2, AiModes.referenceStylePrompt())
    }

    @Test
    fun comboAddOnsGoIntoOnePhoto() = withStandIn { server ->
        val a = openWithPhoto("men")
        tap(a, R.id.styleRow, "m04")
        menuPick(a, R.id.btnComboAge, 4)                       // AGES[3]
        menuPick(a, R.id.btnComboMood, 2)                      // MOODS[1]
        menuPick(a, R.id.btnComboScene, AiModes.SCENES.size + 2) // FAMOUS_PLACES[1]
        menuPick(a, R.id.btnComboWardrobe, 3)                  // YOUNG
        menuPick(a, null, 0)                                   // its first category
        menuPick(a, null, 1)                                   // that category's second outfit
        // With add-ons chosen, Generate is relabelled for a combo photo.
        assertEquals("✨ Create My Combo Photo", a.findViewById<Button>(R.id.btnGenerate).text.toString())
        generateAndWait(a)
        // The outfit is looked up along the same path the menu picks took: YOUNG section, first
        // category, second outfit.
        val outfit = WardrobeCatalog.categories(WardrobeCatalog.Section.YOUNG)[0].outfits[1]
        // Hair, beard "none", mustache "none", the three menu choices and the outfit all go into
        // one prompt with one image.
        server.single(1, ComboPrompt.comboPrompt(TryOnCatalog.hairById("m04"), null, TryOnCatalog.beardById("none"),
            TryOnCatalog.stacheById("none"), null, AiModes.AGES[3], AiModes.MOODS[1], AiModes.FAMOUS_PLACES[1], outfit, true))
    }

    @Test
    fun styleLibraryHandOffStartsATwoImageGenerationAtOnce() = withStandIn { server ->
        fun path(name: String) = File(AiTestKit.photo(name).path!!).absolutePath
        // Only paths, a style name and the facial flag are passed. The activity loads both photos
        // and starts generating without Generate being pressed.
        val a = start("men", "library_ref_path" to path("ref.jpg"), "library_photo_path" to path("photo.jpg"),
            "library_style_name" to "Goatee", "library_facial" to true).get()
        awaitResult(a)
        server.single(2, StyleLibrary.facialHairPrompt())
        // The status names the library style in curly quotes and says it came from the Style
        // Library.
        assertTrue(a.findViewById<TextView>(R.id.tvStatus).text.toString()
            .startsWith("Done ✓ The “Goatee” facial hair from the Style Library"))
    }

    @Test
    fun styleLibraryHandOffWithAMissingPhotoSaysSoAndSendsNothing() = withStandIn { server ->
        val a = start("men", "library_ref_path" to File(AiTestKit.photo("ref.jpg").path!!).absolutePath).get()
        val message = "The Style Library photos could not be loaded — please go back and pick the style again."
        assertEquals(message, a.findViewById<TextView>(R.id.tvStatus).text.toString())
        // The same message goes to the status line and to a toast, and nothing reaches the server.
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        assertTrue(server.received().isEmpty())
    }

    @Test
    fun initialModeOpensThatModeAndShapeDrivesPercentagesAndAiPick() {
        // Maps each initial_mode value to the picker it should show. The keys are used as written,
        // including the capital in "Age".
        val pickers = mapOf("Age" to R.id.pickerAge, "mood" to R.id.pickerMood, "gender" to R.id.pickerGender,
            "scene" to R.id.pickerScene, "duo" to R.id.pickerDuo, "wardrobe" to R.id.pickerWardrobe)
        for ((extra, picker) in pickers) {
            val a = start("men", "initial_mode" to extra).get()
            // The extra name is the assertion message, so a failure says which mode broke.
            assertEquals(extra, View.VISIBLE, a.findViewById<View>(picker).visibility)
            assertEquals(extra, View.GONE, a.findViewById<View>(R.id.pickerHair).visibility)
        }
        val hair = start("women", "initial_mode" to "hair", "shape" to "Heart").get()
        assertEquals(View.VISIBLE, hair.findViewById<View>(R.id.pickerHair).visibility)
        assertEquals(View.VISIBLE, hair.findViewById<View>(R.id.btnAiPick).visibility)
        val first = TryOnCatalog.WOMEN_HAIR[0]
        val card = hair.findViewById<LinearLayout>(R.id.styleRow).findViewWithTag<LinearLayout>(first.id)
        // A known shape puts a match percentage from TryOnCatalog.hairPercent on each card, shown
        // in the card's third child.
        assertEquals("${TryOnCatalog.hairPercent(first, "Heart")}% match", (card.getChildAt(2) as TextView).text.toString())
        // An unknown shape is ignored: no percentages and no AI Pick.
        val unknown = start("men", "shape" to "Blob").get()
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.btnAiPick).visibility)
    }
}
