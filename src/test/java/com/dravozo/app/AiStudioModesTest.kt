/*
 * Drives AiStudioActivity under Robolectric through every AI photo job except hair. Each test
 * starts a ReplicateStandIn server through withStandIn, opens the screen with a gender and an
 * optional starting mode, and picks photos by answering the screen's picker. It then taps tagged
 * chips, presses Create through generate, and checks the one request the server recorded: model,
 * image count and prompt. Preview tests first write cached JPEGs through PhotoPreviewCache so that
 * only the chosen beards are left to make. The file checks, toasts, dialogs and the MediaStore and
 * FileProvider calls are read back through Robolectric shadows.
 */
package com.dravozo.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replicate.ReplicateStandIn

private const val NANO = "google/nano-banana"

/** The studio's jobs other than hair: age, mood, gender, scene, duo, wardrobe, photo previews,
 *  save/share, token and engine, each from its start intent on a photo picked by the test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiStudioModesTest {

    /**
     * Builds the activity from a real start intent so that onCreate reads the same "gender" and
     * "initial_mode" extras a caller would send; a null mode leaves the extra out and the screen
     * opens on its default mode.
     */
    private fun open(gender: String = "men", mode: String? = null): AiStudioActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AiStudioActivity::class.java)
            .putExtra("gender", gender)
        if (mode != null) intent.putExtra("initial_mode", mode)
        // setup() runs create, start and resume, so the views exist and are bound before the test
        // finds them.
        return Robolectric.buildActivity(AiStudioActivity::class.java, intent).setup().get()
    }

    private fun pick(a: AiStudioActivity, button: Int, name: String) {
        // The click starts the picker for that button; answer then returns a photo the test drew,
        // so each button gets its own request answered in order.
        a.findViewById<Button>(button).performClick()
        AiTestKit.answer(a, Intent().setData(AiTestKit.photo(name)))
    }

    /**
     * Chips are found by tag, not by id, inside their row; the tag is the chip's value as the
     * tests spell it, such as "70", "Laughing" or "famous1".
     */
    private fun tap(a: AiStudioActivity, row: Int, tag: String) =
        a.findViewById<LinearLayout>(row).findViewWithTag<View>(tag).performClick()

    /** Presses Create My Photo and waits for the result on screen; returns what the stand-in got. */
    private fun generate(a: AiStudioActivity, server: ReplicateStandIn): ReplicateStandIn.Received {
        // Counting before the click lets one screen generate several times in one test while each
        // call returns only its own request.
        val before = server.received().size
        val button = a.findViewById<Button>(R.id.btnGenerate)
        button.performClick()
        // The button is disabled as soon as the work starts, so a second press cannot send a
        // second request; waiting for it to come back on marks the end of the work.
        assertFalse(button.isEnabled)
        AiTestKit.waitFor { button.isEnabled }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.resultActions).visibility)
        assertTrue(AiTestKit.showsStandInResult(a.findViewById(R.id.imgPhoto)))
        // single() fails the test if the press sent no request or more than one.
        return server.received().drop(before).single()
    }

    private fun assertGot(got: ReplicateStandIn.Received, model: String, images: Int, prompt: String) {
        assertEquals(model, got.model)
        assertEquals(images, got.images)
        assertEquals(prompt, got.prompt)
    }

    private fun withStandIn(token: String? = AiTestKit.TOKEN, body: (ReplicateStandIn) -> Unit) {
        val server = AiTestKit.startStandIn(token)
        // The server is stopped even when an assertion throws, so the next test can start its own.
        try { body(server) } finally { server.stop() }
    }

    /**
     * The cast fails if the newest dialog is not an androidx AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Presses the latest dialog's positive button; androidx posts its click to the main looper. */
    private fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search that tests the view itself before its children, in child order, and
     * returns the first match; used to find the token EditText inside a dialog's decor view.
     */
    private fun <T : View> firstOf(v: View, type: Class<T>): T? {
        if (type.isInstance(v)) return type.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) firstOf(v.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * Null when no toast has been shown in this test.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun ageChipMakesTheAgedPhoto() = withStandIn { server ->
        val a = open(mode = "age")
        pick(a, R.id.btnPick, "me.jpg")
        // The age chip's tag is the age itself, so "70" must give agePrompt(70).
        tap(a, R.id.ageRow, "70")
        assertGot(generate(a, server), NANO, 1, AiModes.agePrompt(70))
    }

    @Test
    fun moodChipChangesTheExpression() = withStandIn { server ->
        val a = open("women", "mood")
        pick(a, R.id.btnPick, "me.jpg")
        tap(a, R.id.moodRow, "Laughing")
        // The expected prompt comes from the MOODS entry named "Laughing", so the chip's tag is
        // the mood's name.
        assertGot(generate(a, server), NANO, 1, AiModes.moodPrompt(AiModes.MOODS.first { it.name == "Laughing" }))
    }

    @Test
    fun genderTwinIsRefusedUntilAGenderIsChosen() = withStandIn { server ->
        val a = open(mode = "gender")
        pick(a, R.id.btnPick, "me.jpg")
        // With no gender chosen, the press only shows a toast; the empty request list proves
        // nothing was sent before the refusal.
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        assertEquals("Choose Man or Woman first", toast())
        assertTrue(server.received().isEmpty())
        tap(a, R.id.genderRow, "WOMAN")
        tap(a, R.id.genderAgeRow, "25")
        assertGot(generate(a, server), NANO, 1, AiModes.genderPrompt(AiModes.GenderTarget.WOMAN, 25))
    }

    @Test
    fun sceneWithBuiltInSceneAndMoodThenFamousPlace() = withStandIn { server ->
        val a = open(mode = "scene")
        pick(a, R.id.btnPick, "me.jpg")
        tap(a, R.id.sceneRow, "scene3")
        tap(a, R.id.sceneMoodRow, "Happy")
        // The "Happy" chip is expected to stand for MOODS[0], and the tag "scene3" for SCENES[3].
        assertGot(generate(a, server), NANO, 1, AiModes.scenePrompt(AiModes.SCENES[3], AiModes.MOODS[0]))
        tap(a, R.id.famousRow, "famous1")
        // The second press reuses the mood chosen before; the famous place now takes the place of
        // the built-in scene in the prompt.
        assertGot(generate(a, server), NANO, 1, AiModes.scenePrompt(AiModes.FAMOUS_PLACES[1], AiModes.MOODS[0]))
    }

    @Test
    fun sceneWithOwnBackgroundSendsBothPhotos() = withStandIn { server ->
        val a = open(mode = "scene")
        pick(a, R.id.btnPick, "me.jpg")
        pick(a, R.id.btnPickBackground, "place.jpg")
        // Picking a background photo selects the custom scene chip by itself, with no tap.
        assertTrue(a.findViewById<View>(R.id.sceneRow).findViewWithTag<View>("sceneCustom").isSelected)
        // Two images are sent, the person and the background, and customBackgroundPrompt gets
        // null.
        assertGot(generate(a, server), NANO, 2, AiModes.customBackgroundPrompt(null))
    }

    @Test
    fun duoPutsTheSecondPersonIn() = withStandIn { server ->
        val a = open(mode = "duo")
        pick(a, R.id.btnPick, "me.jpg")
        pick(a, R.id.btnPickDuo, "friend.jpg")
        tap(a, R.id.duoMoodRow, "Happy")
        tap(a, R.id.duoSceneRow, "famous0")
        // The duo request carries both people's photos, with the mood and the famous place chosen
        // on the duo rows.
        assertGot(generate(a, server), NANO, 2, AiModes.duoPrompt(AiModes.MOODS[0], AiModes.FAMOUS_PLACES[0]))
    }

    @Test
    fun wardrobeSectionCategoryAndOutfitChips() = withStandIn { server ->
        val a = open("women", "wardrobe")
        pick(a, R.id.btnPick, "me.jpg")
        val cat = WardrobeCatalog.YOUNG[1]
        // Section, category and outfit are chosen in this order, because the category and outfit
        // rows are filled from the choice above them.
        tap(a, R.id.wardrobeSectionRow, "YOUNG")
        tap(a, R.id.wardrobeCatRow, cat.name)
        tap(a, R.id.wardrobeOutfitRow, cat.outfits[2].name)
        // The expected prompt is built for the second category of YOUNG and the third outfit in
        // it.
        assertGot(generate(a, server), NANO, 1, AiPrompts.outfitPrompt(cat.outfits[2], true))
    }

    /**
     * The card for a style is found by its id tag, and its first child is the picture.
     */
    private fun cardImage(a: AiStudioActivity, id: String): ImageView =
        a.findViewById<LinearLayout>(R.id.styleRow).findViewWithTag<ViewGroup>(id).getChildAt(0) as ImageView

    /** Saves a plain grey preview for every beard but [missing], as if made on an earlier visit. */
    private fun presaveBeardsBut(vararg missing: String) {
        // Grey gives equal red and green, so showsStandInResult is false for these files; only a
        // preview the server made passes that check.
        val grey = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val dir = RuntimeEnvironment.getApplication().filesDir
        // The "none" beard gets no file; the listed ids are left missing so that Load all has
        // exactly those to make.
        for (b in TryOnCatalog.BEARDS.filter { it.id != "none" && it.id !in missing }) {
            val f = PhotoPreviewCache.fileFor(dir, b.id)
            // The preview cache folder may not exist in a fresh test's files dir.
            f.parentFile!!.mkdirs()
            f.outputStream().use { grey.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
        // Opening the Beards section decodes these files on several threads, so the JNI setup is
        // done here first.
        AiTestKit.decodeOnTestThread()
    }

    /** Opens the Beards section and presses Load all, then Create in the cost dialog. */
    private fun loadAllBeards(a: AiStudioActivity) {
        tap(a, R.id.sectionRow, "BEARDS")
        a.findViewById<Button>(R.id.btnLoadPhotos).performClick()
        confirm()
        // batchRunning is already true once the cost dialog is confirmed, so the wait below cannot
        // pass before the batch has started.
        assertTrue(a.batchRunning)
        AiTestKit.waitFor { !a.batchRunning }
    }

    @Test
    fun photoButtonMakesOnePreviewOnTheBasePortraitAndKeepsIt() = withStandIn { server ->
        val a = open()
        val card = a.findViewById<LinearLayout>(R.id.styleRow).findViewWithTag<ViewGroup>("m04")
        // The last child of a style card is its Photo button.
        val button = card.getChildAt(card.childCount - 1) as TextView
        assertEquals("\uD83D\uDCF8 Photo", button.text.toString())
        button.performClick()
        AiTestKit.waitFor { AiTestKit.showsStandInResult(cardImage(a, "m04")) }
        // The preview is made on the base portrait, so no photo is picked here and fullPrompt gets
        // only the hair style m04.
        assertGot(server.received().single(), NANO, 1, AiPrompts.fullPrompt(TryOnCatalog.hairById("m04")!!, null, null))
        assertTrue(PhotoPreviewCache.exists(a.filesDir, "m04"))
        assertEquals("Photo preview ready ✓", toast())
        // The main photo area is untouched: a preview is not a result.
        assertEquals(View.GONE, a.findViewById<View>(R.id.resultActions).visibility)
    }

    @Test
    fun loadAllMakesTheMissingPreviewAndTheNextVisitFindsItSaved() = withStandIn { server ->
        presaveBeardsBut("bd03")
        // Only bd03 is missing, so the batch sends exactly one request.
        loadAllBeards(open())
        assertEquals("All photo previews created ✓", toast())
        assertGot(server.received().single(), NANO, 1, AiPrompts.beardPreviewPrompt(TryOnCatalog.beardById("bd03")!!)!!)

        // A new activity finds bd03 in the preview cache, and the card shows the server's image
        // without any new request.
        val again = open()
        tap(again, R.id.sectionRow, "BEARDS")
        AiTestKit.waitFor { AiTestKit.showsStandInResult(cardImage(again, "bd03")) }
        again.findViewById<Button>(R.id.btnLoadPhotos).performClick()
        // Load all finds nothing to make, reports that, and sends nothing; the count stays at one.
        assertEquals("All photo previews here are already on this phone ✓", toast())
        assertEquals(1, server.received().size)
    }

    @Test
    fun loadAllStopsAtARejectedToken() = withStandIn("r8_wrong") { server ->
        presaveBeardsBut("bd03", "bd04")
        val a = open()
        loadAllBeards(a)
        // showedToast looks at every toast in the test, because the summary toast below comes
        // after the token toast.
        assertTrue(ShadowToast.showedToast("Token problem \u2014 check your Replicate token in Settings"))
        // Two beards were missing but only one failure is counted, so the batch stops at the first
        // rejected token and bd04 is never tried.
        assertEquals("Done — 0 created, 1 failed (tap again to retry the rest)", toast())
        assertTrue(server.received().isEmpty())
        assertFalse(PhotoPreviewCache.exists(a.filesDir, "bd03"))
        // The button goes back to its idle label once the batch ends.
        assertEquals("📸 Load all photo previews in this category", a.findViewById<Button>(R.id.btnLoadPhotos).text.toString())
    }

    @Test
    fun resultIsSavedToTheGalleryAndSharedThroughTheFileProvider() = withStandIn { server ->
        val a = open(mode = "mood")
        pick(a, R.id.btnPick, "me.jpg")
        generate(a, server)

        // The save writes through the content resolver; the shadow records the insert so its
        // values can be checked.
        a.findViewById<Button>(R.id.btnSaveResult).performClick()
        AiTestKit.waitFor { toast() == "Saved to gallery" }
        val insert = shadowOf(a.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("Pictures/FaceStyle", insert.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // Only the start of the name is fixed; the name is expected to carry the mode and mood,
        // "Mood" and "Happy" here.
        assertTrue(insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("FaceStyle-AI-Mood-Happy-"))

        a.findViewById<Button>(R.id.btnShareResult).performClick()
        var chooser: Intent? = null
        // nextStartedActivity removes each intent it returns, so the loop skips anything started
        // before the chooser and stops at the chooser itself.
        AiTestKit.waitFor { chooser = shadowOf(a).nextStartedActivity; chooser?.action == Intent.ACTION_CHOOSER }
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.dravozo.app.fileprovider", uri.authority)
        // Decoding the stream proves that the FileProvider Uri opens to a real image and not only
        // that it is well formed.
        assertTrue(a.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) } != null)
    }

    @Test
    fun withoutATokenTheDialogAsksForItThenThePhotoIsMade() = withStandIn(null) { server ->
        val a = open(mode = "mood")
        pick(a, R.id.btnPick, "me.jpg")
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        val d = dialog()
        assertTrue(d.isShowing)
        // The dialog's EditText has no id to look it up by, so it is found by type inside the
        // dialog window.
        firstOf(d.window!!.decorView, EditText::class.java)!!.setText(AiTestKit.TOKEN)
        confirm()
        assertEquals("Replicate token: saved ✓ (only on this phone)",
            a.findViewById<TextView>(R.id.tvTokenStatus).text.toString())
        // Saving the token sends nothing; the photo is made only on the next press, with the
        // default mood MOODS[0].
        assertTrue(server.received().isEmpty())
        assertGot(generate(a, server), NANO, 1, AiModes.moodPrompt(AiModes.MOODS[0]))
    }

    @Test
    fun aWrongTokenIsReportedAsATokenProblem() = withStandIn("r8_wrong") { server ->
        val a = open(mode = "age")
        pick(a, R.id.btnPick, "me.jpg")
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        // The button is enabled again when the call has failed, so this wait marks the end of the
        // failed call.
        AiTestKit.waitFor { a.findViewById<Button>(R.id.btnGenerate).isEnabled }
        assertEquals("Token problem \u2014 check your Replicate token in Settings", toast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.resultActions).visibility)
        // The server records no request for the wrong token, and no result actions are shown.
        assertTrue(server.received().isEmpty())
    }

    @Test
    fun kontextProEngineTakesSinglePhotosWhileTwoPhotoCallsStayOnNanoBanana() = withStandIn { server ->
        val a = open(mode = "age")
        a.findViewById<Button>(R.id.btnEngine).performClick()
        val list = dialog().listView
        // performItemClick on the list picks the engine at position 1; its click is posted, so the
        // looper is idled before the label is checked.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.findViewById<Button>(R.id.btnEngine).text.toString().contains("FLUX.1 Kontext Pro"))
        pick(a, R.id.btnPick, "me.jpg")
        // With no age chip tapped, the default prompt is agePrompt(30).
        assertGot(generate(a, server), "black-forest-labs/flux-kontext-pro", 1, AiModes.agePrompt(30))

        tap(a, R.id.modeRow, "DUO")
        pick(a, R.id.btnPickDuo, "friend.jpg")
        // Duo needs two photos, so it still goes to NANO with the chosen engine left in place; no
        // mood or scene was chosen, hence duoPrompt(null, null).
        assertGot(generate(a, server), NANO, 2, AiModes.duoPrompt(null, null))
    }

    @Test
    fun sceneAndDuoAskForTheirSecondPhotoBeforeSendingAnything() = withStandIn { server ->
        val a = open(mode = "scene")
        pick(a, R.id.btnPick, "me.jpg")
        tap(a, R.id.sceneRow, "sceneCustom")
        // Tapping the custom scene chip opens the background picker; cancelling it leaves the
        // custom scene chosen but with no photo.
        AiTestKit.answer(a, null, Activity.RESULT_CANCELED)
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        assertEquals("Pick a background photo first", toast())
        // The refused press also opens the picker again; answer returns that request, whose action
        // is ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, AiTestKit.answer(a, null, Activity.RESULT_CANCELED).action)

        tap(a, R.id.modeRow, "DUO")
        a.findViewById<Button>(R.id.btnGenerate).performClick()
        assertEquals("Pick the second person's photo first", toast())
        // The duo refusal likewise opened the second person's picker, and answering it shows the
        // thumbnail while still sending nothing.
        AiTestKit.answer(a, Intent().setData(AiTestKit.photo("friend.jpg")))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.imgDuoThumb).visibility)
        assertTrue(server.received().isEmpty())
    }

    @Test
    fun saveAndShareBeforeAnyResultAskForOne() {
        // No server is needed, because with no result neither button gets past its check.
        val a = open()
        a.findViewById<Button>(R.id.btnSaveResult).performClick()
        assertEquals("Create a photo first", toast())
        a.findViewById<Button>(R.id.btnShareResult).performClick()
        assertEquals("Create a photo first", toast())
        assertTrue(shadowOf(a.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun photoButtonOnASavedPreviewShowsItWithoutAGeneration() = withStandIn { server ->
        presaveBeardsBut()
        val a = open()
        tap(a, R.id.sectionRow, "BEARDS")
        val card = a.findViewById<LinearLayout>(R.id.styleRow).findViewWithTag<ViewGroup>("bd02")
        // With a saved file the Photo button shows it at once, so the server gets no request.
        card.getChildAt(card.childCount - 1).performClick()
        assertEquals("Photo preview saved on this phone ✓", toast())
        assertTrue(server.received().isEmpty())
    }

    @Test
    fun aSecondTapOnLoadAllStopsTheBatchAfterThePreviewInProgress() = withStandIn { server ->
        presaveBeardsBut("bd03", "bd04")
        val a = open()
        tap(a, R.id.sectionRow, "BEARDS")
        val load = a.findViewById<Button>(R.id.btnLoadPhotos)
        load.performClick()
        confirm()
        // The second tap comes while bd03 is being made; the batch finishes that preview and stops
        // before bd04.
        load.performClick()
        assertEquals("Stopping…", load.text.toString())
        AiTestKit.waitFor { !a.batchRunning }
        assertEquals("Stopped — 1 photo previews saved", toast())
        assertEquals(1, server.received().size)
        assertTrue(PhotoPreviewCache.exists(a.filesDir, "bd03"))
        assertFalse(PhotoPreviewCache.exists(a.filesDir, "bd04"))
    }
}
