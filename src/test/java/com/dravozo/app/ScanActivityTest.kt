/*
 * Robolectric tests of ScanActivity. A picked, shot or phone-camera photo is scanned, and a
 * detected face starts ResultActivity with shape, gender, headline, length-to-width ratio and four
 * percentage extras, while last_shape is saved. A uniform photo instead shows a retake hint and
 * starts nothing. The third test builds ResultActivity from the sent intent, so it checks the
 * shape as it is shown on screen.
 */
package com.dravozo.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.widget.LinearLayout
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanActivityTest {

    /**
     * 400×500 PNG at full quality, so the pixels come back unchanged. The face is a dark oval 200
     * wide and 320 tall.
     */
    private fun photo(name: String, face: Boolean): Uri {
        val bmp = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.rgb(235, 230, 225))
        if (face) c.drawOval(100f, 80f, 300f, 400f, Paint().apply { color = Color.rgb(60, 40, 30) })
        val f = File(RuntimeEnvironment.getApplication().cacheDir, name)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(f)
    }

    /** Picks the photo through the screen's own gallery button and result. */
    private fun pick(a: ScanActivity, uri: Uri) {
        a.findViewById<Button>(R.id.btnScanPick).performClick()
        // clearNextStartedActivities drops the picker request from the queue, so the next started
        // activity a test reads is the one the scan sends.
        val request = shadowOf(a).nextStartedActivityForResult.intent
        shadowOf(a).clearNextStartedActivities()
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun faceOpensResultWithShapeExtrasAndSavesLastShape() {
        val a = Robolectric.buildActivity(ScanActivity::class.java,
            Intent().putExtra("gender", "women")).setup().get()
        assertEquals(View.VISIBLE, a.findViewById<Button>(R.id.btnScanCamera).visibility)

        pick(a, photo("face.png", true))

        val started = shadowOf(a).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, started.component?.className)
        val shape = started.getStringExtra("shape")
        assertTrue(shape in TryOnCatalog.SHAPES)
        assertEquals("women", started.getStringExtra("gender"))
        assertTrue(started.getStringExtra("headline")!!.isNotEmpty())
        // The oval is taller than it is wide, so the ratio must exceed 1; a missing extra would
        // read 0 and fail.
        assertTrue(started.getFloatExtra("lengthWidth", 0f) > 1f)
        // Each key is passed as the failure message so a failure names the measurement. Values
        // must lie in 1..100, and the default -1 would mean the extra is missing.
        for (k in listOf("forehead", "cheek", "jaw", "chin")) assertTrue(k, started.getIntExtra(k, -1) in 1..100)
        assertEquals(shape, a.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE).getString("last_shape", null))
        // The scan screen stays open under the result.
        assertTrue(!a.isFinishing)
    }

    @Test
    fun oneColourPhotoShowsRetakeHint() {
        val a = Robolectric.buildActivity(ScanActivity::class.java, Intent()).setup().get()
        pick(a, photo("plain.png", false))
        // No activity is started for a faceless photo.
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(a.findViewById<TextView>(R.id.tvScanStatus).text.contains("retake"))
    }

    @Test
    fun cameraShotAndPhoneCameraReachResultAndTallAndWideOvalsDiffer() {
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(ScanActivity::class.java, Intent().putExtra("gender", "men")).setup().get()
        fun shownShape(): String {
            // The queue can still hold the camera request, so started intents are popped until the
            // first one aimed at ResultActivity. The sequence ends at null, and first throws if no
            // such intent is queued.
            val result = generateSequence { shadowOf(a).nextStartedActivity }
                .first { it.component?.className == ResultActivity::class.java.name }
            val r = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
            // The header is the container's first child; its second child is the TextView with the
            // shape name.
            val header = r.findViewById<LinearLayout>(R.id.container).getChildAt(0) as LinearLayout
            return (header.getChildAt(1) as TextView).text.toString()
        }
        // The studio camera's shot (photo_path) of a tall oval.
        a.findViewById<Button>(R.id.btnScanCamera).performClick()
        val tall = File(AiTestKit.photo("tall.jpg", 180, 400).path!!)
        val camera = AiTestKit.answer(a, Intent().putExtra("photo_path", tall.absolutePath))
        assertEquals(StudioCameraActivity::class.java.name, camera.component?.className)
        assertEquals("Oblong", shownShape())
        // The scan screen also shows the shape in its own status line.
        assertEquals("Your face shape: Oblong", a.findViewById<TextView>(R.id.tvScanStatus).text.toString())

        // Result code 2: the phone's camera app writes a wide oval behind the FileProvider Uri.
        a.findViewById<Button>(R.id.btnScanCamera).performClick()
        AiTestKit.answerPhoneCamera(a, AiTestKit.photo("wide.jpg", 300, 240))
        assertEquals("Diamond", shownShape())
        // The second scan overwrites last_shape, so only the latest shape is kept.
        assertEquals("Diamond", a.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE).getString("last_shape", null))
    }
}
