/*
 * Drives ResultActivity under Robolectric by building it from an Intent and collecting every
 * TextView text under the container layout. One test checks that the shape, headline, ratio,
 * percentage lines and the hairstyle names from StyleAdvisor all appear on screen. The other
 * checks the fallback when no extras are given, and where the two buttons lead.
 */
package com.dravozo.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    /**
     * Depth-first walk that returns the text of every TextView below v, in child order. A
     * TextView's own children are not visited, and views that are neither TextView nor ViewGroup
     * add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else emptyList()

    /**
     * setup() runs the create, start and resume steps, so the views exist before the test reads
     * them.
     */
    private fun open(i: Intent) = Robolectric.buildActivity(ResultActivity::class.java, i).setup().get()

    @Test
    fun showsShapeMeasurementsAndAdvice() {
        val i = Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java)
            .putExtra(ResultActivity.EXTRA_GENDER, "women")
            .putExtra(ResultActivity.EXTRA_SHAPE, "Heart")
            .putExtra(ResultActivity.EXTRA_HEADLINE, "Wide forehead, narrow chin")
            .putExtra(ResultActivity.EXTRA_LENGTH_WIDTH, 1.347f)
            .putExtra(ResultActivity.EXTRA_FOREHEAD, 97)
            .putExtra(ResultActivity.EXTRA_CHEEK, 100)
            .putExtra(ResultActivity.EXTRA_JAW, 78)
            .putExtra(ResultActivity.EXTRA_CHIN, 52)
        val a = open(i)
        val t = texts(a.findViewById<LinearLayout>(R.id.container))
        // The float 1.347 must appear as "1.35", so the ratio is shown rounded to two decimals.
        // Forehead, jaw and chin appear as "N% of widest"; the cheek value of 100 is not looked
        // for.
        assertTrue(t.containsAll(listOf("Heart", "Wide forehead, narrow chin", "1.35",
            "97% of widest", "78% of widest", "52% of widest", "💇 Best hairstyles for you")))
        val hair = StyleAdvisor.forShape("Heart", "women").hair
        // The advisor's hairstyle list for Heart/women must be non-empty and every name in it must
        // be on screen, so an empty list cannot pass by default.
        assertTrue(hair.isNotEmpty() && t.containsAll(hair.map { it.name }))
    }

    @Test
    fun againFinishesAndHomeReturnsToMain() {
        // No extras: the screen still renders, on the Oval fallback.
        val again = open(Intent())
        assertTrue(texts(again.findViewById(R.id.container)).contains("Oval"))
        again.findViewById<Button>(R.id.btnAgain).performClick()
        assertTrue(again.isFinishing)
        // Again only finishes the screen; it starts no other activity.
        assertEquals(null, shadowOf(again).nextStartedActivity)

        val home = open(Intent())
        home.findViewById<Button>(R.id.btnHome).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Home must set both flags together, which reuse a MainActivity already in the task
        // instead of stacking a new one, and then finish this screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags)
        assertTrue(home.isFinishing)
    }
}
