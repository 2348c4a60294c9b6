package com.dravozo.app

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryAutoTryActivityTest {

    @Test
    fun opensOnFirstSlideWithTenSecondTimer() {
        val a = Robolectric.buildActivity(LibraryAutoTryActivity::class.java,
            Intent().putExtra("auto_try_gender", "women")).setup().get()

        val first = LibraryAutoTry.sectionSlides("women").first()
        assertTrue(a.findViewById<TextView>(R.id.tvAutoTryTitle).text.contains("women"))
        assertTrue(a.findViewById<TextView>(R.id.tvAutoTrySlideName).text.startsWith(first.name))
        assertNotNull((a.findViewById<ImageView>(R.id.imgAutoTrySlide).drawable as BitmapDrawable).bitmap)

        val row = a.findViewById<LinearLayout>(R.id.rowAutoTryTimer)
        assertEquals(LibraryAutoTry.TIMER_CHOICES.size, row.childCount)
        val selected = (0 until row.childCount).filter { row.getChildAt(it).isSelected }
        assertEquals(listOf(LibraryAutoTry.TIMER_CHOICES.indexOf(10)), selected)
        row.getChildAt(0).performClick()
        assertTrue(row.getChildAt(0).isSelected && !row.getChildAt(1).isSelected)
    }
}
