package com.dravozo.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StyleApplyActivityTest {

    /** Runs main-looper work until [done] holds; the screen decodes and writes on worker threads. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun seedLookOpensAndCreateHandsBothPhotosToTheStudio() {
        // As StyleLibraryActivity sends a beard seed.
        val seed = StyleLibrary.BEARDS.first()
        val a = Robolectric.buildActivity(
            StyleApplyActivity::class.java, Intent()
                .putExtra("lib_kind", "seed").putExtra("lib_name", seed.name)
                .putExtra("lib_asset", seed.asset).putExtra("lib_gender", "men")
                .putExtra("lib_facial", StyleLibrary.isFacialHair(seed.id))
        ).setup().get()
        waitFor { a.findViewById<ImageView>(R.id.imgReference).drawable != null }
        assertEquals(seed.name, a.findViewById<TextView>(R.id.tvApplyTitle).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.tvRefNote).text.contains("facial-hair reference"))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvNoMine).visibility)

        // My photo from the gallery.
        val f = File(a.cacheDir, "me.jpg")
        f.outputStream().use {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        a.findViewById<Button>(R.id.btnUseMine).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        shadowOf(a).clearNextStartedActivities() // the picker's intent
        waitFor { a.findViewById<View>(R.id.imgMine).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvNoMine).visibility)

        a.findViewById<Button>(R.id.btnCreate).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var studio: Intent? = null
        waitFor { shadowOf(a).nextStartedActivity?.also { studio = it } != null }
        assertEquals(AiStudioActivity::class.java.name, studio!!.component!!.className)
        assertTrue(File(studio!!.getStringExtra("library_ref_path")!!).length() > 0)
        assertTrue(File(studio!!.getStringExtra("library_photo_path")!!).length() > 0)
        assertTrue(studio!!.getBooleanExtra("library_facial", false))
    }
}
