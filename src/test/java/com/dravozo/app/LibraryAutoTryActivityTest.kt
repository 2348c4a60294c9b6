package com.dravozo.app

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LibraryAutoTryActivityTest {

    private fun open(gender: String) = Robolectric.buildActivity(LibraryAutoTryActivity::class.java,
        Intent().putExtra("auto_try_gender", gender)).setup().get()

    private fun LibraryAutoTryActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun opensOnFirstSlideWithTenSecondTimer() {
        val a = open("women")

        val first = LibraryAutoTry.sectionSlides("women").first()
        assertTrue(a.findViewById<TextView>(R.id.tvAutoTryTitle).text.contains("women"))
        assertTrue(a.findViewById<TextView>(R.id.tvAutoTrySlideName).text.startsWith(first.name))
        // The slide image holds a decoded bitmap, not just an empty drawable.
        assertNotNull((a.findViewById<ImageView>(R.id.imgAutoTrySlide).drawable as BitmapDrawable).bitmap)

        val row = a.findViewById<LinearLayout>(R.id.rowAutoTryTimer)
        assertEquals(LibraryAutoTry.TIMER_CHOICES.size, row.childCount)
        val selected = (0 until row.childCount).filter { row.getChildAt(it).isSelected }
        // Only the chip for the 10 s choice starts selected.
        assertEquals(listOf(LibraryAutoTry.TIMER_CHOICES.indexOf(10)), selected)
        row.getChildAt(0).performClick()
        assertTrue(row.getChildAt(0).isSelected && !row.getChildAt(1).isSelected)
    }

    @Test
    fun triesEachSlideOnMyPhotoInTurnUntilStopped() {
        val server = AiTestKit.startStandIn()
        try {
            val a = open("women")
            val slides = LibraryAutoTry.sectionSlides("women")
            a.findViewById<LinearLayout>(R.id.rowAutoTryTimer).getChildAt(0).performClick()   // 5 s
            a.findViewById<Button>(R.id.btnAutoTryPick).performClick()
            AiTestKit.answer(a, Intent().setData(AiTestKit.photo("me.jpg", exifRotate90 = true)))
            val result = a.findViewById<ImageView>(R.id.imgAutoTryResult)
            // My photo shows upright: the EXIF rotation turns the 400×500 pixels into 500×400.
            assertEquals(500 to 400, (result.drawable as BitmapDrawable).bitmap.let { it.width to it.height })
            a.findViewById<Button>(R.id.btnAutoTryStart).performClick()
            AiTestKit.waitFor { AiTestKit.showsStandInResult(result) }

            val got = server.received().single()
            assertEquals("google/nano-banana", got.model)
            // Each request carries two images and the library's fixed prompt.
            assertEquals(2, got.images)
            assertEquals(StyleLibrary.styleLibraryPrompt(), got.prompt)
            // This counter prints three decimals: 1 × 0.039.
            assertEquals("Style 1 · ≈ $0.039 so far", a.text(R.id.tvAutoTryCount))

            // The 5 s timer moves on to the second slide and tries it.
            val firstResult = (result.drawable as BitmapDrawable).bitmap
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
            // At 4.9 s the first slide is still current.
            assertTrue(a.text(R.id.tvAutoTrySlideName).startsWith(slides[0].name + " "))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // At exactly 5 s the second slide shows with its place out of the total, and the count
            // rises to 2 × 0.039 = 0.078.
            assertEquals("${slides[1].name}  (2 / ${slides.size})", a.text(R.id.tvAutoTrySlideName))
            assertEquals("Style 2 · ≈ $0.078 so far", a.text(R.id.tvAutoTryCount))
            // The second result replaces the first bitmap object.
            AiTestKit.waitFor { (result.drawable as BitmapDrawable).bitmap !== firstResult }
            assertEquals(2, server.received().size)
            assertTrue(AiTestKit.showsStandInResult(result))

            // Stop: no further slide.
            a.findViewById<Button>(R.id.btnAutoTryStart).performClick()
            // Start pressed again stops the run; 15 s later, past any timer choice used here, no
            // slide change or request has come.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
            assertTrue(a.text(R.id.tvAutoTrySlideName).startsWith(slides[1].name + " "))
            assertEquals(2, server.received().size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun startNeedsTokenAndPhotoAndCameraFallsBackToThePhonesCamera() {
        val a = open("men")
        a.findViewById<Button>(R.id.btnAutoTryStart).performClick()
        // Without a stored token, Start asks for one in a dialog instead of starting.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Replicate API token", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.dismiss()

        a.getSharedPreferences(AiStudioActivity.PREFS, 0).edit()
            .putString(AiStudioActivity.KEY_TOKEN, AiTestKit.TOKEN).commit()
        a.findViewById<Button>(R.id.btnAutoTryStart).performClick()
        // With a token but no photo, Start only shows a toast.
        assertEquals("Pick or take your photo first", ShadowToast.getTextOfLatestToast())

        // The studio camera can't run (result code 2): the phone's camera app writes the file.
        a.findViewById<Button>(R.id.btnAutoTryCamera).performClick()
        AiTestKit.answerPhoneCamera(a, AiTestKit.photo("cam.jpg"))
        // The photo from the phone's camera becomes the displayed image.
        assertNotNull(a.findViewById<ImageView>(R.id.imgAutoTryResult).drawable)
    }
}
