/*
 * Robolectric tests for the home screen: the launcher intent opens it, its account line shows the
 * not-configured state, and its grid of doors and bottom tabs each start the expected screen. Each
 * click is checked against the next started intent, including the gender extra and the launch
 * flags.
 */
package com.dravozo.app

import android.content.Intent
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Door labels and targets in grid order; the grid must hold exactly these, in this order.
     */
    private val doors = listOf(
        "Face Scan" to ScanActivity::class.java, "Salon Camera" to SalonActivity::class.java,
        "Style Library" to StyleLibraryActivity::class.java, "AI Cam" to AiCamActivity::class.java,
        "AI Photo Studio" to AiStudioActivity::class.java, "Settings" to SettingsActivity::class.java,
        "About" to AboutActivity::class.java,
    )
    /**
     * Doors whose intent carries gender "men"; the others carry no gender extra.
     */
    private val withGender = setOf("Face Scan", "Salon Camera", "AI Cam", "AI Photo Studio")

    @Test
    fun launcherOpensHomeWithDoorsAndStateLine() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val a = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals(Account.stateLine(Account.State.NOT_CONFIGURED, null),
            a.findViewById<TextView>(R.id.tvAccountState).text.toString())
        val grid = a.findViewById<GridLayout>(R.id.doorGrid)
        // Each door is a ViewGroup whose second child is its label.
        assertEquals(doors.map { it.first },
            (0 until grid.childCount).map { ((grid.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString() })
    }

    @Test
    fun doorsAndBottomBarOpenTheirScreens() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shadow = shadowOf(a)
        val grid = a.findViewById<GridLayout>(R.id.doorGrid)
        doors.forEachIndexed { i, (label, target) ->
            grid.getChildAt(i).performClick()
            // nextStartedActivity takes the intent off Robolectric's queue, so each check sees
            // only the latest click.
            val next = shadow.nextStartedActivity
            assertEquals(label, target.name, next.component!!.className)
            assertEquals(label, if (label in withGender) "men" else null, next.getStringExtra("gender"))
            // The flags must be exactly these two, with nothing else set.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags)
        }
        val tabs = listOf(
            Triple(R.id.fsTabLibrary, StyleLibraryActivity::class.java, null),
            Triple(R.id.fsTabAiCam, AiCamActivity::class.java, "men"),
            Triple(R.id.fsTabStudio, AiStudioActivity::class.java, "men"),
            Triple(R.id.fsTabSettings, SettingsActivity::class.java, null),
        )
        for ((id, target, gender) in tabs) {
            a.findViewById<ViewGroup>(id).performClick()
            val next = shadow.nextStartedActivity
            assertEquals(target.name, next.component!!.className)
            // The AI Cam and Studio tabs pass "men" like their doors; Library and Settings pass
            // none.
            assertEquals(gender, next.getStringExtra("gender"))
        }
        // Home is the current tab: tapping it opens nothing.
        a.findViewById<ViewGroup>(R.id.fsTabHome).performClick()
        assertNull(shadow.nextStartedActivity)
        // The account line itself opens the account screen.
        a.findViewById<TextView>(R.id.tvAccountState).performClick()
        assertEquals(AccountActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }
}
