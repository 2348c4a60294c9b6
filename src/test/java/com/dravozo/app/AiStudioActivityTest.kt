/*
 * Checks AiStudioActivity's first screen for each gender and one full generation. open starts the
 * activity with an explicit intent carrying a gender extra, and styleIds reads the tags of the
 * style row's children in order. The generating test picks a photo, taps catalogue entries by tag,
 * and waits for the result actions before reading the one request the server received.
 */
package com.dravozo.app

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiStudioActivityTest {

    private fun open(gender: String): AiStudioActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AiStudioActivity::class.java)
            .putExtra("gender", gender)
        return Robolectric.buildActivity(AiStudioActivity::class.java, intent).setup().get()
    }

    private fun styleIds(a: AiStudioActivity): List<Any?> {
        val row = a.findViewById<LinearLayout>(R.id.styleRow)
        // The tags are catalogue ids, so the list compares in order with TryOnCatalog's hair
        // lists.
        return (0 until row.childCount).map { row.getChildAt(it).tag }
    }

    @Test
    fun opensFromChromeIntentWithMenStylesAndGenerateButton() {
        val a = open("men")
        assertEquals(TryOnCatalog.MEN_HAIR.map { it.id }, styleIds(a))
        val generate = a.findViewById<Button>(R.id.btnGenerate)
        assertEquals(View.VISIBLE, generate.visibility)
        assertEquals("✨ Create My Photo", generate.text.toString())
        // Hair is the default mode: its picker shows while others, such as the age picker, stay
        // hidden.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.pickerHair).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.pickerAge).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.scrollBeard).visibility)
        // The men's screen also gets a populated beard row.
        assertTrue(a.findViewById<LinearLayout>(R.id.beardRow).childCount > 0)
    }

    @Test
    fun womenShowsWomenStylesAndHidesFacialHairRows() {
        val a = open("women")
        assertEquals(TryOnCatalog.WOMEN_HAIR.map { it.id }, styleIds(a))
        // The women's screen shows neither the beard nor the mustache label and row.
        for (id in listOf(R.id.lblBeard, R.id.scrollBeard, R.id.lblMustache, R.id.scrollMustache)) {
            assertEquals(View.GONE, a.findViewById<View>(id).visibility)
        }
    }

    @Test
    fun hairWithCatalogueStyleBeardAndMustacheMakesTheAiPhoto() {
        val server = AiTestKit.startStandIn()
        try {
            val a = open("men")
            a.findViewById<Button>(R.id.btnPick).performClick()
            AiTestKit.answer(a, Intent().setData(AiTestKit.photo("me.jpg")))
            // Each pair names a row and the id tag of the entry to select in it.
            for ((row, id) in listOf(R.id.styleRow to "m04", R.id.beardRow to "bd02", R.id.stacheRow to "st01")) {
                a.findViewById<LinearLayout>(row).findViewWithTag<View>(id).performClick()
            }
            a.findViewById<Button>(R.id.btnGenerate).performClick()
            // Generation finishes off the test thread, and the result actions appearing marks its
            // end.
            AiTestKit.waitFor { a.findViewById<View>(R.id.resultActions).visibility == View.VISIBLE }

            // One picked photo means one image in the request. The prompt must equal
            // AiPrompts.fullPrompt for the three chosen entries.
            val got = server.received().single()
            assertEquals("google/nano-banana", got.model)
            assertEquals(1, got.images)
            assertEquals(AiPrompts.fullPrompt(TryOnCatalog.hairById("m04")!!, TryOnCatalog.beardById("bd02"),
                TryOnCatalog.stacheById("st01")), got.prompt)
            assertTrue(AiTestKit.showsStandInResult(a.findViewById(R.id.imgPhoto)))
        } finally {
            server.stop()
        }
    }
}
