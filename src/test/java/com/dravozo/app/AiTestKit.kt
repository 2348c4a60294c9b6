/*
 * Shared helpers for the AI screen tests, with no state of their own beyond the files, preferences
 * and Robolectric shadows they touch. startStandIn starts a ReplicateStandIn server and writes its
 * URL and a token into the preferences the screens read. photo draws JPEGs into the cache folder
 * and returns file Uris that answer hands back as picker results, while answerPhoneCamera walks
 * through the two-step camera flow. waitFor drives the main looper until a screen's worker threads
 * have posted their results, and showsStandInResult tells the server's pictures from the test's
 * own by colour.
 */
package com.dravozo.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replicate.ReplicateStandIn
import java.io.File

/**
 * Helpers for the tests of the AI photo jobs: the Replicate stand-in started in-process and
 * named in the app's settings, photos drawn by the test, and waiting for the screens' worker
 * threads. Tests that use them run with @GraphicsMode(NATIVE), so the JPEGs are real.
 */
internal object AiTestKit {
    const val TOKEN = "r8_standin_token"

    /** Starts the stand-in on a free port; the app gets its URL and [token] as its settings. */
    fun startStandIn(token: String? = TOKEN): ReplicateStandIn {
        // The server is always started with TOKEN, while the app's settings get [token]; a
        // different or null value is how tests make the app send a rejected token or none at all.
        val server = ReplicateStandIn.start(0, TOKEN)
        // commit() writes the preferences at once, so an activity opened right after reads the new
        // URL and token.
        RuntimeEnvironment.getApplication().getSharedPreferences(AiStudioActivity.PREFS, Context.MODE_PRIVATE)
            .edit().putString(ReplicateCalls.KEY_BASE_URL, server.baseUrl())
            .putString(AiStudioActivity.KEY_TOKEN, token).commit()
        return server
    }

    /** A JPEG the test draws: a dark oval of [ovalW]×[ovalH] on a light plain background; with
     *  [exifRotate90] its 400×500 pixels carry a phone camera's "rotate 90°" EXIF orientation. */
    fun photo(name: String, ovalW: Int = 200, ovalH: Int = 320, background: Int = Color.rgb(225, 225, 225),
              exifRotate90: Boolean = false): Uri {
        val bmp = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(background)
        // With the defaults the oval spans x 100 to 300 and y 90 to 410, centred in the 400×500
        // picture.
        val l = (400 - ovalW) / 2f
        val t = (500 - ovalH) / 2f
        c.drawOval(l, t, l + ovalW, t + ovalH, Paint().apply { color = Color.rgb(70, 70, 70) })
        val f = File(RuntimeEnvironment.getApplication().cacheDir, name)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // saveAttributes rewrites only the EXIF orientation; the stored pixels stay 400×500
        // upright.
        if (exifRotate90) ExifInterface(f).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        return Uri.fromFile(f)
    }

    /**
     * Decodes a small JPEG file on the test thread. Robolectric's native graphics set up their JNI
     * class cache on the first decode; when a screen's worker threads race to do that, the JVM may
     * abort ("Class not found: java/nio/FloatBuffer"). Tests whose screens decode on several
     * threads at once call this first.
     */
    fun decodeOnTestThread() {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "warm-up.jpg")
        f.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
        // The decoded bitmap is thrown away; only the first decode on this thread matters.
        BitmapFactory.decodeFile(f.path)
    }

    /** Runs main-looper work until [done] holds; the screens call the network on worker threads. */
    fun waitFor(timeoutMs: Long = 40_000, done: () -> Boolean) {
        // The deadline is checked after each try, so a condition met on the last pass still
        // passes; with the default 40 000 ms and 20 ms sleeps that is about 2000 passes.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling first delivers whatever the worker threads posted to the main looper, so
            // done() sees the screen as it is after those posts.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Answers the picker or camera that [activity] started last; its request leaves the
     *  started-activity queues, so nextStartedActivity shows only what the answer starts. */
    fun answer(activity: Activity, data: Intent?, resultCode: Int = Activity.RESULT_OK): Intent {
        // The screen's result handler may build a FileProvider Uri, which needs the roots of this
        // test's folders.
        forgetFileProviderRoots()
        // This pops the most recent start-for-result; clearing the queues afterwards means a later
        // nextStartedActivity returns only what the answer starts.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).clearNextStartedActivities()
        shadowOf(activity).receiveResult(request, resultCode, data)
        // Idling runs the result handler before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle()
        return request
    }

    /**
     * Answers the studio camera [activity] started last with result code 2, checks that the screen
     * then asks the phone's camera app for a picture behind the app's FileProvider, writes [photo]
     * there and answers that request.
     */
    fun answerPhoneCamera(activity: Activity, photo: Uri) {
        answer(activity, null, 2)
        // peek leaves the capture request queued so that the answer call below can pop and answer
        // it.
        val capture = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dravozo.app.fileprovider", out.authority)
        // The file is written under the cache's captures folder with the name the screen put in
        // the Uri; copyTo creates the folder if needed.
        File(photo.path!!).copyTo(File(File(activity.cacheDir, "captures"), out.lastPathSegment!!))
        answer(activity, null)
    }

    /** FileProvider caches its roots in a static map that outlives a Robolectric test, while each
     *  test has its own cache folder: forget them before a screen's camera result makes a Uri. */
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /** True when [view] shows a picture the stand-in made: its tint pulls red well above green. */
    fun showsStandInResult(view: ImageView): Boolean {
        // Returns false when the view has no drawable or the drawable is not a bitmap.
        val bmp = (view.drawable as? BitmapDrawable)?.bitmap ?: return false
        // Samples the centre column one eighth of the way down; in a 400×500 bitmap that is pixel
        // (200, 62).
        val p = bmp.getPixel(bmp.width / 2, bmp.height / 8)
        // For example red 200 and green 100 differ by 100, above 60, so the view counts as a
        // server result; grey gives 0.
        return Color.red(p) - Color.green(p) > 60
    }
}
