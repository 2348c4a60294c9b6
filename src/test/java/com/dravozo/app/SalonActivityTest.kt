package com.dravozo.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SalonActivityTest {

    private fun open(): SalonActivity = Robolectric.buildActivity(
        SalonActivity::class.java,
        Intent().putExtra("gender", "men") // as Chrome's doors send it
    ).setup().get()

    /** A light picture, with a dark oval "face" when [face] is true, saved as a JPEG. */
    private fun photo(a: Activity, name: String, face: Boolean): Uri {
        val bmp = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.rgb(236, 236, 236))
        if (face) c.drawOval(RectF(70f, 60f, 230f, 330f), Paint().apply { color = Color.rgb(70, 45, 35) })
        val f = File(a.cacheDir, name)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return Uri.fromFile(f)
    }

    /** Taps "Pick from gallery" and answers the picker with [uri]. */
    private fun pick(a: SalonActivity, uri: Uri) {
        a.findViewById<Button>(R.id.btnSalonPick).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensOnTheEntryStage() {
        val a = open()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.stageEntry).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.stageSuggest).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.salonActionBar).visibility)
        assertFalse(a.findViewById<Button>(R.id.btnSeeYourself).isEnabled)
    }

    @Test
    fun galleryPhotoIsScannedIntoSuggestionRowsAndFacelessPhotoStaysOnEntry() {
        val a = open()
        pick(a, photo(a, "blank.jpg", face = false))
        assertTrue(a.findViewById<TextView>(R.id.tvEntryStatus).text.startsWith("No clear face"))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.stageEntry).visibility)

        pick(a, photo(a, "face.jpg", face = true))
        val shape = a.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE).getString("last_shape", null)
        assertTrue(shape in TryOnCatalog.SHAPES)
        assertTrue(a.findViewById<TextView>(R.id.tvSalonShape).text.contains("$shape"))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.stageSuggest).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.salonActionBar).visibility)
        for (row in listOf(R.id.rowSalonHair, R.id.rowSalonBeard, R.id.rowSalonStache)) {
            assertTrue(a.findViewById<LinearLayout>(row).childCount > 1) // "None" + ranked styles
        }
        assertEquals(1 + SalonExtras.LASHES.size, a.findViewById<LinearLayout>(R.id.rowSalonLash).childCount)
        assertEquals(1 + SalonExtras.BROWS.size, a.findViewById<LinearLayout>(R.id.rowSalonBrow).childCount)
    }
}
