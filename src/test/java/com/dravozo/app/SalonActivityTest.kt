/*
 * Robolectric tests of SalonActivity's three stages: entry, suggestion rows and AI result. Photos
 * arrive through the gallery picker, the studio camera's photo_path result, or the phone-camera
 * path driven by AiTestKit. A scanned face writes last_shape to facestyle_prefs and fills the
 * hair, beard, mustache, lash and brow rows. Tests that call the AI start AiTestKit's server
 * first, stop it in finally, and read what it received to check the model, image count and the
 * prompt from SalonPrompt.compose. NATIVE graphics mode makes the Bitmap drawing and JPEG encoding
 * real, so the scan works on actual pixels.
 */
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
import android.content.ContentUris
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SalonActivityTest {

    /**
     * Every test opens the screen for gender "men", passed under the plain string key "gender".
     */
    private fun open(): SalonActivity = Robolectric.buildActivity(
        SalonActivity::class.java,
        Intent().putExtra("gender", "men") // as Chrome's doors send it
    ).setup().get()

    /** A light picture, with a dark oval "face" when [face] is true, saved as a JPEG. */
    private fun photo(a: Activity, name: String, face: Boolean): Uri {
        // 300×400 light grey canvas. The face is a dark brown oval 160 wide and 270 tall (70..230
        // by 60..330), centred horizontally.
        val bmp = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.rgb(236, 236, 236))
        if (face) c.drawOval(RectF(70f, 60f, 230f, 330f), Paint().apply { color = Color.rgb(70, 45, 35) })
        val f = File(a.cacheDir, name)
        // Written as a quality-95 JPEG in the activity's cache dir and returned as a file Uri,
        // which the picker result hands back.
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return Uri.fromFile(f)
    }

    /** Taps "Pick from gallery" and answers the picker with [uri]. */
    private fun pick(a: SalonActivity, uri: Uri) {
        a.findViewById<Button>(R.id.btnSalonPick).performClick()
        // The click must start a GET_CONTENT request for a result. receiveResult answers that same
        // request with the Uri, and idling the main looper lets the posted main-thread work
        // finish.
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
        // A uniform picture gives the "No clear face" status and leaves the entry stage shown.
        assertTrue(a.findViewById<TextView>(R.id.tvEntryStatus).text.startsWith("No clear face"))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.stageEntry).visibility)

        pick(a, photo(a, "face.jpg", face = true))
        val shape = a.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE).getString("last_shape", null)
        // Only membership in TryOnCatalog.SHAPES is checked, not which shape the oval yields; the
        // shape label must then contain the stored name.
        assertTrue(shape in TryOnCatalog.SHAPES)
        assertTrue(a.findViewById<TextView>(R.id.tvSalonShape).text.contains("$shape"))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.stageSuggest).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.salonActionBar).visibility)
        for (row in listOf(R.id.rowSalonHair, R.id.rowSalonBeard, R.id.rowSalonStache)) {
            assertTrue(a.findViewById<LinearLayout>(row).childCount > 1) // "None" + ranked styles
        }
        // Lash and brow rows are fixed lists rather than ranked ones: one "None" card plus every
        // entry of SalonExtras.
        assertEquals(1 + SalonExtras.LASHES.size, a.findViewById<LinearLayout>(R.id.rowSalonLash).childCount)
        assertEquals(1 + SalonExtras.BROWS.size, a.findViewById<LinearLayout>(R.id.rowSalonBrow).childCount)
    }

    private fun shown(a: SalonActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps card [index] of [row] (0 is "None"). */
    private fun tap(a: SalonActivity, row: Int, index: Int) =
        a.findViewById<LinearLayout>(row).getChildAt(index).performClick()

    @Test
    fun toggledPicksMakeTheAiPhotoWhichSavesAndTheButtonsReturnToTheirStages() {
        val server = AiTestKit.startStandIn()
        try {
            val a = open()
            pick(a, AiTestKit.photo("me.jpg"))
            val shape = a.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE).getString("last_shape", null)!!
            // Card 1 of each row is its first suggestion; tapping it selects it.
            for (row in listOf(R.id.rowSalonHair, R.id.rowSalonBeard, R.id.rowSalonStache, R.id.rowSalonLash, R.id.rowSalonBrow)) {
                tap(a, row, 1)
            }
            // A second tap on the same card deselects it, so the beard drops out of the look.
            tap(a, R.id.rowSalonBeard, 1) // off again
            // Picking another card in the same row replaces the earlier pick, so LASHES[1] is the
            // lash kept.
            tap(a, R.id.rowSalonLash, 2)  // another lash
            // The expected picks come from the same sources the rows use: the first ranked
            // hairstyle and mustache for the shape, LASHES[1] and BROWS[0]. The summary joins
            // their names with " · " after "Your look: ", with no beard.
            val hair = SalonSuggestions.hairstyles(shape)[0]
            val stache = SalonSuggestions.mustaches(shape)[0].first
            val lash = SalonExtras.LASHES[1]
            val brow = SalonExtras.BROWS[0]
            assertEquals("Your look: " + listOf(hair.name, stache.name, lash.name, brow.name).joinToString(" · "),
                a.findViewById<TextView>(R.id.tvSalonSummary).text.toString())

            a.findViewById<Button>(R.id.btnSeeYourself).performClick()
            AiTestKit.waitFor { shown(a, R.id.stageResult) }
            // single() also requires that exactly one request was sent.
            val got = server.received().single()
            // With no engine stored, the request goes to nano-banana with one input image.
            assertEquals("google/nano-banana", got.model)
            assertEquals(1, got.images)
            // The hairstyle's def is passed only when it is not a gallery style, alongside its
            // gallery value. The third slot is null because the beard was toggled off.
            assertEquals(SalonPrompt.compose(hair.def.takeIf { !hair.isGallery }, hair.gallery, null, stache, lash, brow), got.prompt)
            assertTrue(got.prompt.contains(lash.fragment) && got.prompt.contains(brow.fragment))
            assertTrue(AiTestKit.showsStandInResult(a.findViewById(R.id.imgSalonResult)))

            // Save: a JPEG of the AI photo through MediaStore into Pictures/FaceStyle (the
            // resolver's first insert gets id 1; the test catches what is written there).
            val resolver = shadowOf(a.contentResolver)
            // registerOutputStream routes writes to image id 1 into this buffer, so the saved
            // bytes can be decoded and checked.
            val saved = ByteArrayOutputStream()
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
            a.findViewById<Button>(R.id.btnSalonSave).performClick()
            AiTestKit.waitFor { ShadowToast.getTextOfLatestToast() == "Saved to gallery ✓ — show it at the salon" }
            // Exactly one insert is expected. Its ContentValues carry the relative path
            // Pictures/FaceStyle and a display name starting "FaceStyle-Salon-".
            val values = resolver.insertStatements.single().contentValues
            assertEquals("Pictures/FaceStyle", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
            assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("FaceStyle-Salon-"))
            val bytes = saved.toByteArray()
            // The decoded bytes go into a fresh ImageView, so the same AiTestKit check used on
            // imgSalonResult can be applied to the saved file.
            val img = ImageView(a).apply { setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) }
            assertTrue(AiTestKit.showsStandInResult(img))

            // Try another returns to the picks with the action bar and hides the result. Retake
            // goes back further, to the entry stage.
            a.findViewById<Button>(R.id.btnSalonTryAnother).performClick()
            assertTrue(shown(a, R.id.stageSuggest) && shown(a, R.id.salonActionBar) && !shown(a, R.id.stageResult))
            a.findViewById<Button>(R.id.btnSalonRetake).performClick()
            assertTrue(shown(a, R.id.stageEntry) && !shown(a, R.id.stageSuggest))
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop()
        }
    }

    @Test
    fun noTokenOpensTheDialogARejectedTokenIsToldAndTheProEngineSendsToKontext() {
        // No token is saved, so the first tap opens the token dialog instead of sending a request.
        val server = AiTestKit.startStandIn(token = null)
        try {
            val a = open()
            val prefs = a.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            // commit() writes synchronously, so the pro engine is set before the photo is picked.
            prefs.edit().putString("ai_engine", "pro").commit()
            pick(a, AiTestKit.photo("me.jpg"))
            // Card 3 of the brow row is BROWS[2]. It is the only pick, so every other prompt slot
            // is null later on.
            tap(a, R.id.rowSalonBrow, 3)
            val see = a.findViewById<Button>(R.id.btnSeeYourself)
            see.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Replicate API token", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            // Local recursive search, depth first, for the first EditText in the dialog's view
            // tree.
            fun edit(v: View): EditText? = v as? EditText
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
            edit(dialog.window!!.decorView)!!.setText("r8_wrong")
            // The positive button stores the text as typed under replicate_token.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("r8_wrong", prefs.getString("replicate_token", null))

            // The stand-in refuses that token: the screen says so and stays on the picks.
            see.performClick()
            // After the refusal the button must be enabled again for a retry, and no result stage
            // appears.
            AiTestKit.waitFor { ShadowToast.getTextOfLatestToast() == "Token problem — check your Replicate token in Settings" }
            assertTrue(see.isEnabled && shown(a, R.id.stageSuggest) && !shown(a, R.id.stageResult))

            prefs.edit().putString("replicate_token", AiTestKit.TOKEN).commit() // as Settings saves it
            see.performClick()
            AiTestKit.waitFor { shown(a, R.id.stageResult) }
            val got = server.received().single()
            // With ai_engine set to "pro", the single-photo request goes to flux-kontext-pro,
            // still with one image.
            assertEquals("black-forest-labs/flux-kontext-pro", got.model)
            assertEquals(1, got.images)
            assertEquals(SalonPrompt.compose(null, null, null, null, null, SalonExtras.BROWS[2]), got.prompt)
            assertTrue(AiTestKit.showsStandInResult(a.findViewById(R.id.imgSalonResult)))

            // New photo: back to the entry stage with the studio camera open.
            a.findViewById<Button>(R.id.btnSalonNewPhotoResult).performClick()
            assertTrue(shown(a, R.id.stageEntry) && !shown(a, R.id.stageResult))
            // The new-photo button also starts StudioCameraActivity for a result.
            assertEquals(StudioCameraActivity::class.java.name,
                shadowOf(a).nextStartedActivityForResult.intent.component?.className)
        } finally {
            server.stop()
        }
    }

    @Test
    fun cameraShotAndPhoneCameraBothReachTheRowsAndCancelStays() {
        val a = open()
        // A cancelled camera leaves the entry stage as it was.
        a.findViewById<Button>(R.id.btnSalonCamera).performClick()
        // A cancelled answer keeps the entry stage and leaves the status line hidden.
        AiTestKit.answer(a, null, Activity.RESULT_CANCELED)
        assertTrue(shown(a, R.id.stageEntry) && !shown(a, R.id.tvEntryStatus))
        // The studio camera's shot, returned as photo_path.
        a.findViewById<Button>(R.id.btnSalonCamera).performClick()
        // The tall.jpg photo from AiTestKit must scan as Oblong, and wide.jpg below as Diamond.
        val tall = AiTestKit.photo("tall.jpg", 180, 400).path!!
        val camera = AiTestKit.answer(a, Intent().putExtra("photo_path", tall))
        // answer returns the intent the click had started, which must target StudioCameraActivity.
        assertEquals(StudioCameraActivity::class.java.name, camera.component?.className)
        assertTrue(a.findViewById<TextView>(R.id.tvSalonShape).text.contains("Oblong"))
        assertTrue(shown(a, R.id.stageSuggest))

        // Result code 2: the phone's camera app writes its JPEG behind the FileProvider Uri.
        a.findViewById<Button>(R.id.btnSalonRetake).performClick()
        a.findViewById<Button>(R.id.btnSalonCamera).performClick()
        // answerPhoneCamera drives the result-code-2 path. After this second scan the brow row
        // still holds exactly 1 + BROWS.size cards, so the rows are rebuilt rather than added to.
        AiTestKit.answerPhoneCamera(a, AiTestKit.photo("wide.jpg", 300, 240))
        assertTrue(a.findViewById<TextView>(R.id.tvSalonShape).text.contains("Diamond"))
        assertTrue(shown(a, R.id.stageSuggest))
        assertEquals(1 + SalonExtras.BROWS.size, a.findViewById<LinearLayout>(R.id.rowSalonBrow).childCount)
    }
}
