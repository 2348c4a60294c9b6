package com.dravozo.app

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AiCamActivityTest {

    @Test
    fun opensWithCardsForTheSavedShape() {
        RuntimeEnvironment.getApplication().getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            .edit().putString("last_shape", "Heart").commit()
        val a = Robolectric.buildActivity(AiCamActivity::class.java, Intent().putExtra("gender", "men")).setup().get()

        assertTrue(a.findViewById<TextView>(R.id.tvAiCamShape).text.contains("Heart"))
        val row = a.findViewById<LinearLayout>(R.id.rowAiCamSuggestions)
        val ids = AiCamSuggestions.suggestionsFor("Heart").map { it.id }
        assertEquals(ids.size, row.childCount)
        assertTrue(ids.isNotEmpty())
        for (id in ids) assertNotNull(id, row.findViewWithTag("photo:$id"))
        assertNotNull(a.findViewById(R.id.fsBottomBar))
    }
}
