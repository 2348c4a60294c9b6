/*
 * Drives AiCamActivity under Robolectric. Tests seed the activity's shared preferences with a
 * saved face shape, answer its photo and camera requests through AiTestKit, and poll with
 * AiTestKit.waitFor because detection, picture decoding and generation finish on other threads.
 * Suggestion cards follow the detected or saved shape. Tapping a card or running auto-try sends
 * requests to the server from AiTestKit.startStandIn, whose received() list is checked for model,
 * image count and prompt, and finally blocks always stop that server. Sheet tests feed raw
 * MotionEvents to the handle and read its translationY.
 */
package com.dravozo.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiCamActivityTest {

    /** The screen decodes its pictures on several worker threads at once. */
    @Before
    fun decodeFirstOnTheTestThread() = AiTestKit.decodeOnTestThread()

    /**
     * This is the preferences file the activity reads last_shape from and writes the detected
     * shape and auto-try filters to. Writes use commit() rather than apply() so a value is stored
     * before the activity opens.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)

    private fun open(): AiCamActivity =
        Robolectric.buildActivity(AiCamActivity::class.java, Intent().putExtra("gender", "men")).setup().get()

    private fun status(a: AiCamActivity) = a.findViewById<TextView>(R.id.tvAiCamStatus).text.toString()

    private fun cardIds(a: AiCamActivity): List<String> {
        val row = a.findViewById<LinearLayout>(R.id.rowAiCamSuggestions)
        // Each card is a LinearLayout whose first child carries the tag "photo:<id>". Stripping
        // the prefix gives suggestion ids in on-screen order, which compare directly with
        // AiCamSuggestions.suggestionsFor.
        return (0 until row.childCount).map { ((row.getChildAt(it) as LinearLayout).getChildAt(0).tag as String).removePrefix("photo:") }
    }

    /** A face photo through the studio camera's RESULT_OK and photo_path. */
    private fun takePhoto(a: AiCamActivity) {
        a.findViewById<Button>(R.id.btnAiCamCamera).performClick()
        AiTestKit.answer(a, Intent().putExtra("photo_path", AiTestKit.photo("me.jpg").path))
        // Shape detection finishes asynchronously, and waiting for the status line keeps later
        // steps from racing it.
        AiTestKit.waitFor { status(a).startsWith("Your face shape") }
    }

    @Test
    fun opensWithCardsForTheSavedShape() {
        prefs.edit().putString("last_shape", "Heart").commit()
        val first = AiCamSuggestions.suggestionsFor("Heart").first()
        // A preview the studio saved earlier for the first card.
        val saved = PhotoPreviewCache.fileFor(RuntimeEnvironment.getApplication().filesDir, first.id)
        // A fresh test filesDir may lack the cache folder, and copyTo needs the parent folder to
        // exist.
        saved.parentFile!!.mkdirs()
        File(AiTestKit.photo("preview.jpg").path!!).copyTo(saved)
        // The activity opens only after the preview file and the preference are in place, since it
        // builds its cards from them.
        val a = open()

        assertTrue(a.findViewById<TextView>(R.id.tvAiCamShape).text.contains("Heart"))
        assertEquals(AiCamSuggestions.suggestionsFor("Heart").map { it.id }, cardIds(a))
        val card = a.findViewById<LinearLayout>(R.id.rowAiCamSuggestions).getChildAt(0) as LinearLayout
        // The card's third child is its match label, built from the suggestion's own percent, so a
        // percent of 87 must read "87% match".
        assertEquals("${first.percent}% match", (card.getChildAt(2) as TextView).text.toString())
        // The preview is decoded on a worker thread, so the test waits for the drawable to arrive.
        AiTestKit.waitFor { (card.getChildAt(0) as ImageView).drawable != null }
        assertNotNull(a.findViewById(R.id.fsBottomBar))
    }

    @Test
    fun photoPickedOrTakenWithThePhonesCameraSetsTheShapeTheCardsFollow() {
        prefs.edit().putString("last_shape", "Heart").commit()
        val a = open()
        // No face in a plain picture: the last saved shape stays.
        a.findViewById<Button>(R.id.btnAiCamPick).performClick()
        AiTestKit.answer(a, Intent().setData(AiTestKit.photo("plain.jpg", 0, 0)))
        assertTrue(status(a).startsWith("No clear face"))
        // The cards are still the Heart ones, showing that a failed detection leaves the saved
        // shape in charge.
        assertEquals(AiCamSuggestions.suggestionsFor("Heart").map { it.id }, cardIds(a))

        // The studio camera asks for the phone's camera app (result code 2), which writes the photo.
        a.findViewById<Button>(R.id.btnAiCamCamera).performClick()
        AiTestKit.answerPhoneCamera(a, AiTestKit.photo("me.jpg"))
        AiTestKit.waitFor { status(a).startsWith("Your face shape") }
        // The drawn me.jpg is detected as Oblong. That result is shown, stored under last_shape,
        // and then drives both the heading and the card list.
        assertEquals("Your face shape: Oblong", status(a))
        assertEquals("Oblong", prefs.getString("last_shape", null))
        assertEquals("Suggestions for your Oblong face:", a.findViewById<TextView>(R.id.tvAiCamShape).text.toString())
        assertEquals(AiCamSuggestions.suggestionsFor("Oblong").map { it.id }, cardIds(a))
    }

    @Test
    fun suggestionCardMakesItsAiPhotoAndTheSheetMakesRoomForIt() {
        val server = AiTestKit.startStandIn()
        try {
            val a = open()
            takePhoto(a)
            // Index 1 picks the second suggestion for whatever shape takePhoto stored, matching
            // the second card tapped next.
            val s = AiCamSuggestions.suggestionsFor(prefs.getString("last_shape", null))[1]
            a.findViewById<LinearLayout>(R.id.rowAiCamSuggestions).getChildAt(1).performClick()
            AiTestKit.waitFor { status(a) == "AI photo: ${s.name}" }

            // single() fails if the tap sent no request or more than one.
            val got = server.received().single()
            assertEquals("google/nano-banana", got.model)
            assertEquals(1, got.images)
            assertEquals(AiCamSuggestions.promptFor(s), got.prompt)
            assertTrue(AiTestKit.showsStandInResult(a.findViewById(R.id.imgAiCamResult)))
            val sheet = a.findViewById<View>(R.id.sheetAiCam)
            val handle = a.findViewById<TextView>(R.id.tvAiCamHandle)
            // After a result arrives the sheet is closed, moved down by its height minus the
            // handle's height, so only the handle stays in view over the result. For example, a
            // 900 px sheet with a 100 px handle sits at 800.
            assertEquals((sheet.height - handle.height).toFloat(), sheet.translationY)
            assertEquals(DragSheet.handleLabel(false), handle.text.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    fun sheetHandleFollowsDragTapAndFling() {
        val a = open()
        val sheet = a.findViewById<View>(R.id.sheetAiCam)
        val handle = a.findViewById<TextView>(R.id.tvAiCamHandle)
        // travel is the distance between open (translationY 0) and closed. Checking that it
        // exceeds 100 keeps a sheet with no size from making the later position checks
        // meaningless.
        val travel = (sheet.height - handle.height).toFloat()
        assertTrue(travel > 100f)
        // The sheet starts open.
        assertEquals(DragSheet.handleLabel(true), handle.text.toString())
        // All events of one gesture share the same downTime, event times are in milliseconds, x
        // stays at 10 and metaState at 0.
        fun touch(down: Long, t: Long, action: Int, y: Float) =
            handle.dispatchTouchEvent(MotionEvent.obtain(down, t, action, 10f, y, 0))
        // A quick press that barely moves toggles the sheet closed.
        touch(0, 0, MotionEvent.ACTION_DOWN, 20f)
        touch(0, 100, MotionEvent.ACTION_UP, 22f)
        assertEquals(travel, sheet.translationY)
        assertEquals(DragSheet.handleLabel(false), handle.text.toString())
        // A slow drag up: the sheet follows the finger, then settles on the nearer side (open).
        touch(1000, 1000, MotionEvent.ACTION_DOWN, 500f)
        touch(1000, 1500, MotionEvent.ACTION_MOVE, 500f - travel * 0.6f)
        // From closed (translationY = travel), a pull of 0.6·travel upward leaves travel −
        // 0.6·travel = 0.4·travel, accepted within half a pixel.
        assertEquals(travel * 0.4f, sheet.translationY, 0.5f)
        touch(1000, 2000, MotionEvent.ACTION_UP, 500f - travel * 0.6f)
        // 0.4·travel is under half the distance, so on release the sheet snaps open to 0.
        assertEquals(0f, sheet.translationY)
        assertEquals(DragSheet.handleLabel(true), handle.text.toString())
        // Dragged past the top, it stops at fully open.
        touch(3000, 3000, MotionEvent.ACTION_DOWN, 500f)
        touch(3000, 3500, MotionEvent.ACTION_MOVE, 500f - travel)
        // A full-travel pull from open would go below 0, but the position is clamped there.
        assertEquals(0f, sheet.translationY)
        touch(3000, 4000, MotionEvent.ACTION_UP, 500f - travel)
        // A short fast fling down closes it though it moved less than half way.
        touch(5000, 5000, MotionEvent.ACTION_DOWN, 100f)
        touch(5000, 5010, MotionEvent.ACTION_MOVE, 120f)
        // A move of 20 px within 20 ms closes the sheet as a fling, though 20 px is far less than
        // half of a travel that exceeds 100.
        touch(5000, 5020, MotionEvent.ACTION_UP, 120f)
        assertEquals(travel, sheet.translationY)
        assertEquals(DragSheet.handleLabel(false), handle.text.toString())
    }

    @Test
    fun autoTryTriesTheIdeaThenTheFilteredQueueAndKeepsItsFilters() {
        val server = AiTestKit.startStandIn()
        try {
            val a = open()
            takePhoto(a)
            a.findViewById<View>(R.id.rowAutoTryAudience).findViewWithTag<Button>("women").performClick()
            a.findViewById<View>(R.id.rowAutoTryLength).findViewWithTag<Button>("long").performClick()
            a.findViewById<EditText>(R.id.etAutoTryIdea).setText("  copper pixie cut. ")
            a.findViewById<Button>(R.id.btnAutoTryStart).performClick()
            AiTestKit.waitFor { status(a) == "AI photo: ✍️ My Idea" }
            // The typed "  copper pixie cut. " arrives as "copper pixie cut": the surrounding
            // spaces and the final period are dropped before ComboPrompt.ideaPrompt builds the
            // prompt.
            assertEquals(ComboPrompt.ideaPrompt("copper pixie cut", young = false), server.received().single().prompt)
            // The counter adds about four cents per generated style, so one style reads $0.04 and
            // two read $0.08.
            assertEquals("Style 1 · ≈\$0.04 so far", a.findViewById<TextView>(R.id.tvAutoTryCounter).text.toString())

            // After the idea, Next deals from the queue filtered by audience, saved shape and
            // length, in the order AutoTryController.dealOrder gives.
            val first = AutoTryController.dealOrder(AutoTry.queue(AutoTry.Audience.WOMEN,
                prefs.getString("last_shape", null), AutoTry.LengthFilter.LONG)).first()
            a.findViewById<Button>(R.id.btnAutoTryNext).performClick()
            AiTestKit.waitFor { status(a) == "AI photo: ${first.name}" }
            // received()[1] is the second request, after the one for the idea.
            assertEquals(AutoTry.promptFor(first), server.received()[1].prompt)
            assertEquals("Style 2 · ≈\$0.08 so far", a.findViewById<TextView>(R.id.tvAutoTryCounter).text.toString())
            assertTrue(AiTestKit.showsStandInResult(a.findViewById(R.id.imgAiCamResult)))

            a.findViewById<Button>(R.id.btnAutoTryStop).performClick()
            assertEquals(View.GONE, a.findViewById<View>(R.id.btnAutoTryNext).visibility)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnAutoTryStart).visibility)
            // The filters are stored under their preference keys as the chip tags. A freshly
            // opened screen reselects those chips and leaves the default "all" length unselected.
            assertEquals("women" to "long", prefs.getString(AutoTry.PREF_AUDIENCE, null) to prefs.getString(AutoTry.PREF_LENGTH, null))
            val again = open()
            assertTrue(again.findViewById<View>(R.id.rowAutoTryAudience).findViewWithTag<View>("women").isSelected)
            assertTrue(again.findViewById<View>(R.id.rowAutoTryLength).findViewWithTag<View>("long").isSelected)
            assertTrue(!again.findViewById<View>(R.id.rowAutoTryLength).findViewWithTag<View>("all").isSelected)
        } finally {
            server.stop()
        }
    }

    @Test
    fun withoutPhotoOrTokenNothingIsSentAndARefusedTokenIsReported() {
        // With token = null the activity has no usable token and asks for one once a photo exists.
        val server = AiTestKit.startStandIn(token = null)
        try {
            val a = open()
            a.findViewById<Button>(R.id.btnAutoTryStart).performClick()
            // The missing photo is reported before any token question is asked.
            assertEquals("Take or pick a photo first", ShadowToast.getTextOfLatestToast())
            takePhoto(a)
            a.findViewById<Button>(R.id.btnAutoTryStart).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            assertEquals("Replicate API token", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            // Auto-try has not started while the dialog is up, so Start is still shown.
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnAutoTryStart).visibility)
            // The dialog's text box has no id the test knows, so findEdit searches the window's
            // view tree for it. The server refuses the token typed here.
            findEdit(dialog.window!!.decorView)!!.setText("r8_wrong")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Runs the dialog's click handler and anything it posts on the main looper before the
            // next tap.
            shadowOf(Looper.getMainLooper()).idle()
            a.findViewById<LinearLayout>(R.id.rowAiCamSuggestions).getChildAt(0).performClick()
            AiTestKit.waitFor { status(a).startsWith("Token problem") }
            // A refused token ends the attempt before any generation request is recorded.
            assertTrue(server.received().isEmpty())
        } finally {
            server.stop()
        }
    }

    /**
     * Depth-first search that returns the first EditText found, or null if the tree holds none.
     */
    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }
}
