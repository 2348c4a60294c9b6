package com.dravozo.app

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StyleLibraryActivityTest {

    /** The screen decodes its pictures on several worker threads at once. */
    @Before
    fun decodeFirstOnTheTestThread() = AiTestKit.decodeOnTestThread()

    private fun open() = Robolectric.buildActivity(StyleLibraryActivity::class.java).setup().get()

    private fun StyleLibraryActivity.grid() = findViewById<GridLayout>(R.id.gridStyles)

    @Test
    fun opensOnMenWithSectionsAndAutoTry() {
        val a = open()
        val grid = a.grid()
        assertEquals("Short Hair", (grid.getChildAt(0) as TextView).text)
        // Two section headers plus every men's seed, each in exactly one length set.
        assertEquals(StyleLibrary.MEN.size + 2, grid.childCount)
        assertEquals(View.VISIBLE, a.findViewById<Button>(R.id.btnAutoTry).visibility)
        assertEquals(View.GONE, a.findViewById<Button>(R.id.btnImport).visibility)
        assertNotNull(a.findViewById<View>(R.id.fsBottomBar))

        a.findViewById<Button>(R.id.btnAutoTry).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(LibraryAutoTryActivity::class.java.name, i.component!!.className)
        assertEquals("men", i.getStringExtra("auto_try_gender"))

        a.findViewById<Button>(R.id.tabWomen).performClick()
        a.findViewById<Button>(R.id.btnAutoTry).performClick()
        assertEquals("women", shadowOf(a).nextStartedActivity.getStringExtra("auto_try_gender"))
    }

    @Test
    fun beardSeedStartsStyleApplyAsFacialHair() {
        val a = open()
        a.findViewById<Button>(R.id.tabBeards).performClick()
        assertEquals(View.GONE, a.findViewById<Button>(R.id.btnAutoTry).visibility)
        val first = StyleLibrary.BEARDS.first { it.id in StyleLibrary.SHORT_BEARD_IDS }
        a.grid().getChildAt(1).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(StyleApplyActivity::class.java.name, i.component!!.className)
        assertEquals("seed", i.getStringExtra("lib_kind"))
        assertEquals(first.name, i.getStringExtra("lib_name"))
        assertEquals(first.asset, i.getStringExtra("lib_asset"))
        assertEquals("men", i.getStringExtra("lib_gender"))
        assertTrue(i.getBooleanExtra("lib_facial", false))
    }

    @Test
    fun mineTabListsStoredPhotosAndSendsTheFile() {
        val a = open()
        a.findViewById<Button>(R.id.tabMine).performClick()
        // Nothing stored yet: one "no photos" note, Import offered.
        assertEquals(1, a.grid().childCount)
        assertEquals(View.VISIBLE, a.findViewById<Button>(R.id.btnImport).visibility)

        val f = File(File(a.filesDir, StyleLibrary.MINE_DIR), StyleLibrary.mineFileName(1L))
        a.assets.open(StyleLibrary.MEN[0].asset).use { s -> f.outputStream().use { s.copyTo(it) } }
        File(f.parentFile, "notes.txt").writeText("x")   // not a library file name: skipped
        a.findViewById<Button>(R.id.tabMine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, a.grid().childCount)
        a.grid().getChildAt(0).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals("mine", i.getStringExtra("lib_kind"))
        assertEquals(f.absolutePath, i.getStringExtra("lib_file"))
    }

    private fun thumbsShown(grid: GridLayout) = (0 until grid.childCount).map { grid.getChildAt(it) }
        .filterIsInstance<LinearLayout>().all { (it.getChildAt(0) as ImageView).drawable != null }

    @Test
    fun everyTabFillsItsSectionsWithTheirPictures() {
        val a = open()
        val tabs = listOf(
            Triple(R.id.tabWomen, listOf("Short Hair", "Long Hair"), StyleLibrary.WOMEN.size),
            Triple(R.id.tabBeards, listOf("Short Beards", "Long Beards"), StyleLibrary.BEARDS.size),
            Triple(R.id.tabMustaches, emptyList(), StyleLibrary.MUSTACHES.size),
            Triple(R.id.tabTrending, listOf("Men — Trending", "Women — Trending"),
                StyleLibrary.TRENDING_MEN.size + StyleLibrary.TRENDING_WOMEN.size),
            Triple(R.id.tabMen, listOf("Short Hair", "Long Hair"), StyleLibrary.MEN.size))
        for ((tab, headers, cards) in tabs) {
            a.findViewById<Button>(tab).performClick()
            val children = (0 until a.grid().childCount).map { a.grid().getChildAt(it) }
            assertEquals(headers, children.filterIsInstance<TextView>().map { it.text.toString() })
            assertEquals(cards, children.count { it is LinearLayout })
            AiTestKit.waitFor { thumbsShown(a.grid()) }
        }
    }

    @Test
    fun importAddsToTheShownCollectionAndLongPressDeletes() {
        val a = open()
        for ((tab, dir, toast) in listOf(
            Triple(R.id.tabMine, StyleLibrary.MINE_DIR, "Photo added to Mine ✓"),
            Triple(R.id.tabStar, StyleLibrary.STAR_DIR, "Photo added to Star Styles ✓"),
            Triple(R.id.tabTrending, StyleLibrary.TRENDING_DIR, "Photo added to Trending ✓"))) {
            a.findViewById<Button>(tab).performClick()
            val before = a.grid().childCount
            a.findViewById<Button>(R.id.btnImport).performClick()
            AiTestKit.answer(a, Intent().setData(AiTestKit.photo("style.jpg", exifRotate90 = true)))
            AiTestKit.waitFor { ShadowToast.getTextOfLatestToast() == toast }
            val stored = File(a.filesDir, dir).listFiles()!!.single()
            // Stored upright: the EXIF rotation turns the 400×500 pixels into 500×400.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(stored.path, bounds)
            assertEquals(500 to 400, bounds.outWidth to bounds.outHeight)
            val card = a.grid().getChildAt(a.grid().childCount - 1) as LinearLayout
            AiTestKit.waitFor { thumbsShown(a.grid()) }

            card.performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(stored.exists())
            // Mine and Star drop back to their "no photos" note, Trending loses its "Added by you" section.
            assertEquals(if (tab == R.id.tabTrending) before else 1, a.grid().childCount)
        }
    }
}
