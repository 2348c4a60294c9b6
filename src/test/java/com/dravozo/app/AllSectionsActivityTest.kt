/*
 * Opens AllSectionsActivity and checks that its grid holds one tile per screen, in a fixed order,
 * with the right label. Clicking each tile must start the matching activity class.
 */
package com.dravozo.app

import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AllSectionsActivityTest {

    @Test
    fun showsEveryDoorAndEachOpensItsScreen() {
        val a = Robolectric.buildActivity(AllSectionsActivity::class.java).setup().get()
        val grid = a.findViewById<GridLayout>(R.id.doorGrid)
        val expected = listOf(
            "Face Scan" to ScanActivity::class.java, "Salon Camera" to SalonActivity::class.java,
            "Style Library" to StyleLibraryActivity::class.java, "AI Cam" to AiCamActivity::class.java,
            "AI Photo Studio" to AiStudioActivity::class.java, "Settings" to SettingsActivity::class.java,
            "About" to AboutActivity::class.java,
        )
        assertEquals(expected.size, grid.childCount)
        // Each tile's second child holds its label; nextStartedActivity removes the intent it
        // returns, so every check sees only the intent of the tile just clicked, and the label
        // names the failing tile.
        expected.forEachIndexed { i, (label, target) ->
            val tile = grid.getChildAt(i) as ViewGroup
            assertEquals(label, (tile.getChildAt(1) as TextView).text.toString())
            tile.performClick()
            assertEquals(label, target.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }
}
