package com.dravozo.app

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Library Auto Try: the slides of one gender's library styles (short, then long), shown one at a
 * time for the chosen timer.
 */
class LibraryAutoTryActivity : AppCompatActivity() {

    private lateinit var timerRow: LinearLayout
    private var timerSeconds = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_auto_try)

        val gender = intent.getStringExtra("auto_try_gender") ?: "men"
        val slides = LibraryAutoTry.sectionSlides(gender)
        findViewById<TextView>(R.id.tvAutoTryTitle).text =
            if (gender == "women") "Auto Try — women's styles" else "Auto Try — men's styles"

        slides.firstOrNull()?.let { slide ->
            findViewById<ImageView>(R.id.imgAutoTrySlide).setImageBitmap(
                assets.open(slide.asset).use { BitmapFactory.decodeStream(it) })
            findViewById<TextView>(R.id.tvAutoTrySlideName).text = "${slide.name}  (1 / ${slides.size})"
        }

        timerRow = findViewById(R.id.rowAutoTryTimer)
        LibraryAutoTry.TIMER_CHOICES.forEach { s ->
            timerRow.addView(TextView(this).apply {
                text = "$s s"
                textSize = 15f
                setBackgroundResource(R.drawable.bg_chip)
                val dp = resources.displayMetrics.density
                setPadding((16 * dp).toInt(), (8 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = (8 * dp).toInt() }
                setOnClickListener { selectTimer(s) }
            })
        }
        selectTimer(timerSeconds)

        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_NONE)
    }

    /** The chosen timer chip shows bold in the primary colour. */
    private fun selectTimer(seconds: Int) {
        timerSeconds = LibraryAutoTry.normalizeTimer(seconds)
        LibraryAutoTry.TIMER_CHOICES.forEachIndexed { i, s ->
            val chip = timerRow.getChildAt(i) as TextView
            val on = s == timerSeconds
            chip.isSelected = on
            chip.setTextColor(ContextCompat.getColor(this, if (on) R.color.primary else R.color.muted))
            chip.setTypeface(null, if (on) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
