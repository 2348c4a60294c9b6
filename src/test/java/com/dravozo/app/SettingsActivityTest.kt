/*
 * Robolectric tests of SettingsActivity against facestyle_prefs. They cover the token field, the
 * two engine rows with their labels and price line, the theme list, and the rows that open
 * AccountActivity and AboutActivity. The open-account extra is also checked across recreate, which
 * must not start the account screen a second time.
 */
package com.dravozo.app

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Reads the same file the activity uses, through the application, so it can be seeded before
     * the screen opens.
     */
    private fun prefs() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)

    /**
     * Returns the controller rather than the activity, so a test can call recreate().
     */
    private fun open(i: Intent = Intent()) =
        Robolectric.buildActivity(SettingsActivity::class.java, i).setup()

    @Test
    fun opensWithEngineTokenThemesAndSavesTheToken() {
        prefs().edit().putString("replicate_token", "r8_old").apply()
        val a = open().get()
        // The chosen engine row starts with "◉  " and the other with "◎  ". With nothing stored,
        // nano is the chosen one.
        assertEquals("◉  " + AiEngine.pickerLabel("nano"), a.findViewById<TextView>(R.id.tvEngineNano).text.toString())
        assertEquals("◎  " + AiEngine.pickerLabel("pro"), a.findViewById<TextView>(R.id.tvEnginePro).text.toString())
        assertEquals(AiEngine.priceLine("nano"), a.findViewById<TextView>(R.id.tvEnginePriceLine).text.toString())
        // One child per theme in AppThemes.ALL.
        assertEquals(AppThemes.ALL.size, a.findViewById<LinearLayout>(R.id.themeList).childCount)
        assertNotNull(a.findViewById<View>(R.id.fsBottomBar))

        val et = a.findViewById<EditText>(R.id.etToken)
        assertEquals("r8_old", et.text.toString())
        // Surrounding spaces are trimmed when the token is saved.
        et.setText("  r8_new  ")
        a.findViewById<Button>(R.id.saveToken).performClick()
        assertEquals("r8_new", prefs().getString("replicate_token", null))
    }

    @Test
    fun pickingEngineOrThemeStoresIt() {
        val c = open()
        val a = c.get()
        a.findViewById<LinearLayout>(R.id.engineProRow).performClick()
        assertEquals("pro", prefs().getString(AiEngine.PREF_KEY, null))
        assertEquals(AiEngine.priceLine("pro"), a.findViewById<TextView>(R.id.tvEnginePriceLine).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.tvEnginePro).text.startsWith("◉"))
        assertTrue(a.findViewById<TextView>(R.id.tvEngineNano).text.startsWith("◎"))

        // Tapping the second theme row makes ThemeApply report AppThemes.ALL[1]'s id as current.
        a.findViewById<LinearLayout>(R.id.themeList).getChildAt(1).performClick()
        assertEquals(AppThemes.ALL[1].id, ThemeApply.currentId(a))
    }

    @Test
    fun rowsAndExtraOpenAccountAndAbout() {
        val a = open().get()
        a.findViewById<LinearLayout>(R.id.rowAccount).performClick()
        assertEquals(AccountActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<LinearLayout>(R.id.rowAbout).performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        val b = open(Intent().putExtra(SettingsActivity.EXTRA_OPEN_ACCOUNT, true))
        assertEquals(AccountActivity::class.java.name, shadowOf(b.get()).nextStartedActivity.component!!.className)
        // Recreated (a rotation, or a palette tap): the account screen is already open on top.
        b.recreate()
        // After recreate, no activity is started.
        assertNull(shadowOf(b.get()).nextStartedActivity)
    }
}
