package com.dravozo.app

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StyleLibraryActivityTest {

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
}
