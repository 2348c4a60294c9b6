/*
 * Launches one screen of the app inside Robolectric as a manual tool rather than a check. It
 * prepares prefs and the start intent from system properties, lets queued main-thread work run,
 * then measures the window at the display size and dumps the visible texts and a PNG. Preferences
 * are written before the activity is built, so the screen reads them during setup.
 */
package com.dravozo.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in Robolectric: `mvn -B test -Dtest=StartApp [-Dscreen=ScanActivity]`.
 * Opens the manifest's launcher activity (or the screen named by -Dscreen), prints the texts on
 * screen and writes target/screen-<Name>.png. Its name matches no surefire pattern, so a plain
 * `mvn test` leaves it out.
 * -Dreplicate.url and -Dreplicate.token save the Replicate base URL and token in the app's
 * settings first; -Dextras=key=value,... are string extras of the start intent; -Dwait=S runs
 * the screen's work for S seconds before the picture is taken.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val screen = System.getProperty("screen")?.takeIf { it.isNotBlank() }
        // With no screen property, the manifest's launcher intent is used. Otherwise the class
        // name is the package plus the given simple name, so only activities directly in that
        // package can be named.
        val intent = if (screen == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent().setClassName(app, "${app.packageName}.$screen")
        val prefs = app.getSharedPreferences(AiStudioActivity.PREFS, Context.MODE_PRIVATE).edit()
        System.getProperty("replicate.url")?.let { prefs.putString(ReplicateCalls.KEY_BASE_URL, it) }
        System.getProperty("replicate.token")?.let { prefs.putString(AiStudioActivity.KEY_TOKEN, it) }
        // commit() makes the values readable before the activity is created.
        prefs.commit()
        // Items are split on commas, and an item without '=' is skipped. A value keeps everything
        // after its first '=' but cannot contain a comma.
        System.getProperty("extras")?.split(',')?.filter { '=' in it }?.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        // Builds whatever Activity subclass the intent names; a class that is not an Activity
        // fails here.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // wait defaults to 0 seconds, and an unreadable value also gives 0. The loop sleeps 50 ms
        // between looper idles, so background work can post its results.
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("wait")?.toLongOrNull() ?: 0L)
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val root = activity.window.decorView
        val w = activity.resources.displayMetrics.widthPixels
        val h = activity.resources.displayMetrics.heightPixels
        // Measuring and laying out at exactly the display size gives the tree a real size before
        // drawing. The qualifiers give 360×740 dp at xhdpi, which is 720×1480 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)

        println("== ${cls.simpleName} ==")
        printTexts(root)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The path is relative to the working directory, so under Maven it lands in target/.
        val out = File("target/screen-${cls.simpleName}.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${out.absolutePath}")
    }

    private fun printTexts(v: View) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // entirely.
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) println(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
