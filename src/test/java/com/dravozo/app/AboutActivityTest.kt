/*
 * Starts AboutActivity under Robolectric, collects the text of every TextView below the content
 * root, and checks that one text mentions both the face shape and Replicate.
 */
package com.dravozo.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun opensAndSaysWhatTheAppIs() {
        val a = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.findViewById(android.R.id.content))
        // The collected list is the failure message, so a failing run shows every text found on
        // screen.
        assertTrue(texts.toString(), texts.any { "shape of your face" in it && "Replicate" in it })
    }
}
