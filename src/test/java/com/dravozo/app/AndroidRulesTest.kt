/*
 * Robolectric tests for rules that need Android classes: face-shape classification from a
 * synthetic outline, reading this app's client from a services JSON config, theme storage and the
 * recolouring of tagged views, and the Arabic-script idea dialog. The face helper sets band widths
 * and height directly, so each expected shape and percentage follows from known ratios. The theme
 * and dialog tests drive a bare Activity and idle the main looper before reading what is shown.
 */
package com.dravozo.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AndroidRulesTest {

    /** A face outline 200 px wide at its widest: forehead, cheek and jaw bands hold the given fractions of that width. */
    private fun face(lengthWidth: Float, forehead: Float, cheek: Float, jaw: Float): List<PointF> {
        // Height is the length/width ratio times the 200 px full width, so lengthWidth 1.1 gives a
        // 220 px tall face.
        val h = 200f * lengthWidth
        val rows = (0..100).map { i ->
            val f = i / 100f
            // Each of the 101 rows takes its width from the band its height fraction falls in: the
            // top 10% at 0.3, forehead up to 32%, cheek up to 60%, jaw up to 86%, then a chin band
            // at 0.4. With cheek 1, the row at f = 0.5 is 200 px wide and spans x 0 to 200.
            val width = 200f * when { f < 0.1f -> 0.3f; f < 0.32f -> forehead; f < 0.6f -> cheek; f < 0.86f -> jaw; else -> 0.4f }
            Triple(f * h, 100f - width / 2, 100f + width / 2)
        }
        // Runs down the left edge and back up the right one, giving a single closed ring of 202
        // points.
        return rows.map { PointF(it.second, it.first) } + rows.reversed().map { PointF(it.third, it.first) }
    }

    @Test
    fun faceShapeFollowsLengthAndBandWidths() {
        // Each outline pairs by position with the expected name below; two differently built
        // outlines both read as Rectangle.
        val shapes = listOf(
            face(1.1f, 0.92f, 1f, 0.85f), face(1.7f, 0.8f, 1f, 0.7f), face(1.7f, 0.95f, 1f, 0.95f),
            face(1.35f, 1f, 0.95f, 0.7f), face(1.15f, 0.95f, 1f, 0.95f), face(1.3f, 0.8f, 0.95f, 1f),
            face(1.35f, 0.8f, 1f, 0.8f), face(1.45f, 0.95f, 1f, 0.95f), face(1.4f, 0.85f, 1f, 0.87f),
        ).map { FaceShapeAnalyzer.analyze(it)?.shape }
        assertEquals(listOf("Round", "Oblong", "Rectangle", "Heart", "Square", "Triangle", "Diamond", "Rectangle", "Oval"), shapes)

        val round = FaceShapeAnalyzer.analyze(face(1.1f, 0.92f, 1f, 0.85f))!!
        assertEquals(1.1f, round.lengthWidth, 0.01f)
        assertEquals(100, round.cheekPct)
        // Percentages are relative to the widest band, so the 0.4 chin band comes out near 40 and
        // the 0.92 forehead near 92; the ranges allow for rounding.
        assertTrue(round.foreheadPct in 91..92 && round.jawPct in 84..85 && round.chinPct in 39..40)
        assertEquals("Soft curves with similar width and length. Angles and height add definition.", round.headline)

        // A valid outline cut to 19 points is too short to analyse, and a flat line of points with
        // no height is rejected too.
        assertNull(FaceShapeAnalyzer.analyze(face(1.1f, 0.92f, 1f, 0.85f).take(19)))
        assertNull(FaceShapeAnalyzer.analyze((0 until 30).map { PointF(it * 5f, 50f) }))
    }

    private val appClient = """{"client_info":{"mobilesdk_app_id":"1:42:android:abc",
        "android_client_info":{"package_name":"com.dravozo.app"}},
        "oauth_client":[{"client_id":"droid","client_type":1},{"client_id":"web-id","client_type":3}]"""
    private fun config(apiKeys: String) = """{"project_info":{"project_id":"fs-1","project_number":"42","storage_bucket":"fs-1.app"},
        "client":[{"client_info":{"mobilesdk_app_id":"other","android_client_info":{"package_name":"org.other"}},
        "api_key":[{"current_key":"other-key"}]}, $appClient, "api_key":[$apiKeys]}]}"""

    @Test
    fun firebaseConfigReadsTheMatchingClient() {
        // The first api_key entry has no current_key and is skipped. The matching client is the
        // one for this app's package, not the first in the list, and the web id comes from the
        // client_type 3 entry.
        val c = FirebaseConfig.parse(config("""{"x":1},{"current_key":"key-1"}"""))!!
        assertEquals(FirebaseConfig("fs-1", "42", "fs-1.app", "1:42:android:abc", "key-1", "web-id"), c)
        assertTrue(c.configured)
        // When no client matches the given package, the whole parse gives null instead of falling
        // back to another client.
        assertNull(FirebaseConfig.parse(config(""), "com.example.none"))
        // An empty api_key list still parses, but the empty key leaves the config unconfigured.
        val keyless = FirebaseConfig.parse(config(""))!!
        assertEquals("", keyless.apiKey)
        assertFalse(keyless.configured)
        assertNull(FirebaseConfig.parse("{\"project_info\": "))
        assertNull(FirebaseConfig.parse("[1, 2]"))
    }

    @Test
    fun themesNormaliseStoreAndColourTaggedViews() {
        // A case difference folds onto the known id; null falls back to violet.
        assertEquals(listOf("rose", "violet", "violet"), listOf("rose", "Rose", null).map { AppThemes.normalize(it) })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals("violet", ThemeApply.currentId(activity))
        // An unknown id is stored as the default, so the saved preference reads violet.
        ThemeApply.setTheme(activity, "neon")
        assertEquals("violet", activity.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE).getString("app_theme", null))
        ThemeApply.setTheme(activity, "ocean")

        val text = TextView(activity).apply { tag = "fs_primary_text" }
        val button = View(activity).apply { tag = "fs_primary_bg" }
        val notText = View(activity).apply { tag = "fs_primary_text" }
        // The text and button views sit inside a nested layout, so recolouring must walk the whole
        // tree, not just the root's children.
        val root = FrameLayout(activity).apply { tag = "fs_bg"; addView(FrameLayout(activity).apply { addView(text); addView(button) }); addView(notText) }
        activity.setContentView(root)
        ThemeApply.apply(activity)
        assertEquals(Color.rgb(240, 247, 252), (root.background as ColorDrawable).color)
        assertEquals(Color.rgb(3, 136, 209), text.currentTextColor)
        assertEquals(Color.rgb(3, 136, 209), (button.background as ColorDrawable).color)
        // A text tag on a plain View is left alone: it has no text colour to set and gets no
        // background.
        assertNull(notText.background)
        assertEquals(Color.rgb(1, 87, 155), activity.window.statusBarColor)
    }

    @Test
    fun ideaTranslatorConfirmsTranslatedUrduAndRefusesLeftoverScript() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ready = mutableListOf<String>()
        // Idles the main looper so the posted dialog is showing, then reads its title and message.
        fun shown(): Pair<String, String> {
            shadowOf(Looper.getMainLooper()).idle()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            return d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString() to
                d.findViewById<TextView>(android.R.id.message)!!.text.toString()
        }

        IdeaTranslator.confirmIdea(activity, "چھوٹے گھنگریالے بال", ready::add)
        assertEquals("✍️ My Idea — your instruction" to "\"Change the person's hairstyle to short curly hair, exactly as described\"" +
            "\n\nThe AI will generate from this English instruction.", shown())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The callback receives only the bare English phrase, not the full instruction sentence
        // shown in the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("short curly hair"), ready)

        IdeaTranslator.confirmIdea(activity, "سرخ بال", ready::add)
        // The second Arabic-script phrase yields no English, so the dialog says so instead of
        // asking to confirm.
        assertEquals("Translation unavailable", shown().first)
        // No dialog except the latest may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it !== ShadowDialog.getLatestDialog() })
    }
}
