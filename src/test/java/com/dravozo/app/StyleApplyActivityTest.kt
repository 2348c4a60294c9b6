package com.dravozo.app

import android.content.DialogInterface
import android.content.Intent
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
import org.robolectric.shadows.ShadowToast
import replicate.ReplicateStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StyleApplyActivityTest {

    private fun open(extras: Intent) =
        Robolectric.buildActivity(StyleApplyActivity::class.java, extras).setup().get()
            .also { a -> AiTestKit.waitFor { a.findViewById<ImageView>(R.id.imgReference).drawable != null } }

    /** Create → the cost dialog → the studio opened with the Intent StyleApply starts → its AI photo. */
    private fun createInStudio(a: StyleApplyActivity, server: ReplicateStandIn): ReplicateStandIn.Received {
        a.findViewById<Button>(R.id.btnCreate).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("≈ $0.039"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var studio: Intent? = null
        AiTestKit.waitFor { shadowOf(a).nextStartedActivity?.also { studio = it } != null }
        assertEquals(AiStudioActivity::class.java.name, studio!!.component!!.className)
        val s = Robolectric.buildActivity(AiStudioActivity::class.java, studio).setup().get()
        AiTestKit.waitFor { s.findViewById<View>(R.id.resultActions).visibility == View.VISIBLE }
        assertTrue(AiTestKit.showsStandInResult(s.findViewById(R.id.imgPhoto)))
        return server.received().single()
    }

    @Test
    fun beardCardWithPickedPhotoCopiesTheFacialHairInTheStudio() {
        val server = AiTestKit.startStandIn()
        try {
            // As StyleLibraryActivity sends a beard seed.
            val seed = StyleLibrary.BEARDS.first()
            val a = open(Intent()
                .putExtra("lib_kind", "seed").putExtra("lib_name", seed.name)
                .putExtra("lib_asset", seed.asset).putExtra("lib_gender", "men")
                .putExtra("lib_facial", StyleLibrary.isFacialHair(seed.id)))
            assertEquals(seed.name, a.findViewById<TextView>(R.id.tvApplyTitle).text.toString())
            assertTrue(a.findViewById<TextView>(R.id.tvRefNote).text.contains("facial-hair reference"))

            a.findViewById<Button>(R.id.btnUseMine).performClick()
            AiTestKit.answer(a, Intent().setData(AiTestKit.photo("me.jpg")))
            AiTestKit.waitFor { a.findViewById<View>(R.id.imgMine).visibility == View.VISIBLE }
            assertEquals(View.GONE, a.findViewById<View>(R.id.tvNoMine).visibility)

            val got = createInStudio(a, server)
            assertEquals("google/nano-banana", got.model)
            assertEquals(2, got.images)
            assertEquals(StyleLibrary.facialHairPrompt(), got.prompt)
        } finally {
            server.stop()
        }
    }

    @Test
    fun myCardWithTakenPhotoCopiesTheHairstyleInTheStudio() {
        val server = AiTestKit.startStandIn()
        try {
            // As StyleLibraryActivity sends one of the user's own (Mine) photos.
            val ref = File(AiTestKit.photo("ref.jpg", ovalW = 260).path!!)
            val a = open(Intent()
                .putExtra("lib_kind", "mine").putExtra("lib_name", "My reference photo")
                .putExtra("lib_file", ref.absolutePath).putExtra("lib_gender", "men"))
            assertEquals("Your imported reference photo.", a.findViewById<TextView>(R.id.tvRefNote).text.toString())

            // Create first asks for my photo; then the studio camera takes it.
            a.findViewById<Button>(R.id.btnCreate).performClick()
            assertEquals("Pick or take your photo first", ShadowToast.getTextOfLatestToast())
            a.findViewById<Button>(R.id.btnTakePhoto).performClick()
            val shot = File(AiTestKit.photo("shot.jpg").path!!)
            val request = AiTestKit.answer(a, Intent().putExtra("photo_path", shot.absolutePath))
            assertEquals(StudioCameraActivity::class.java.name, request.component!!.className)
            AiTestKit.waitFor { a.findViewById<View>(R.id.imgMine).visibility == View.VISIBLE }

            val got = createInStudio(a, server)
            assertEquals(2, got.images)
            assertEquals(StyleLibrary.styleLibraryPrompt(), got.prompt)
        } finally {
            server.stop()
        }
    }
}
