/*
 * Builds the face-shape result screen entirely in code from values passed as intent extras.
 * Missing extras fall back to defaults. The screen appends cards to one vertical container in a
 * fixed order: a header with the shape and headline, the five measurements, suggestion sections
 * taken from StyleAdvisor.forShape(shape, gender), a list of styles to avoid, and a barber's tip.
 * The small helpers card, text and measureRow build each view and convert dp to pixels with the
 * screen density. The two buttons either go back to the launching screen or return to
 * MainActivity.
 */
package com.dravozo.app

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.util.Locale

/**
 * Shows the derived face shape + hairstyle / beard / eyebrow / eyelash suggestions.
 */
class ResultActivity : AppCompatActivity() {

    /**
     * Vertical layout from activity_result. onCreate and addSection append every card and section
     * title here, so the screen order is the order of the addView calls.
     */
    private lateinit var container: LinearLayout
    private lateinit var btnAgain: Button
    private lateinit var btnHome: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        container = findViewById(R.id.container)
        btnAgain = findViewById(R.id.btnAgain)
        btnHome = findViewById(R.id.btnHome)

        // Each extra has a fallback, so the screen still renders without them. With no extras it
        // shows "Oval", an empty headline, a ratio of 1.35 and widths of 90/100/85/60.
        val gender = intent.getStringExtra(EXTRA_GENDER) ?: "men"
        val shape = intent.getStringExtra(EXTRA_SHAPE) ?: "Oval"
        val headline = intent.getStringExtra(EXTRA_HEADLINE) ?: ""
        val lengthWidth = intent.getFloatExtra(EXTRA_LENGTH_WIDTH, 1.35f)
        val forehead = intent.getIntExtra(EXTRA_FOREHEAD, 90)
        val cheek = intent.getIntExtra(EXTRA_CHEEK, 100)
        val jaw = intent.getIntExtra(EXTRA_JAW, 85)
        val chin = intent.getIntExtra(EXTRA_CHIN, 60)

        // Header card
        container.addView(card().apply {
            addView(text("YOUR FACE SHAPE", 13f, R.color.primary, bold = true))
            addView(text(shape, 38f, R.color.ink, bold = true).apply { setPadding(0, dp(4), 0, 0) })
            addView(text(headline, 15f, R.color.muted).apply { setPadding(0, dp(6), 0, 0) })
        })

        // Raw measurements
        container.addView(card().apply {
            addView(text("📐 What the AI measured", 16f, R.color.ink, bold = true))
            // Locale.US keeps a dot as the decimal separator on every device. For example, 1.3456f
            // is shown as "1.35".
            addView(measureRow("Face length / width", String.format(Locale.US, "%.2f", lengthWidth)))
            // The integers are shown unchanged, with "% of widest" appended; no scaling or
            // rounding happens here.
            addView(measureRow("Forehead width", "$forehead% of widest"))
            addView(measureRow("Cheekbone width", "$cheek% of widest"))
            addView(measureRow("Jaw width", "$jaw% of widest"))
            addView(measureRow("Chin width", "$chin% of widest"))
        })

        // The returned advice supplies every section, list and tip below.
        val advice = StyleAdvisor.forShape(shape, gender)

        // The hairstyle section is added even when its list is empty, which leaves only the title.
        // The four sections that follow are skipped when their lists are empty.
        addSection("💇 Best hairstyles for you", advice.hair)
        if (advice.brows.isNotEmpty()) addSection("🖌️ Best eyebrow styles", advice.brows)
        if (advice.lashes.isNotEmpty()) addSection("👁️ Best eyelash styles", advice.lashes)
        if (advice.beard.isNotEmpty()) addSection("🧔 Best beard styles", advice.beard)
        if (advice.mustache.isNotEmpty()) addSection("👨 Best mustache styles", advice.mustache)

        // Styles to avoid
        container.addView(card().apply {
            addView(text("🚫 Styles to avoid", 16f, R.color.ink, bold = true))
            // An empty avoid list leaves the card with only its heading.
            advice.avoid.forEach { a ->
                addView(text("•  $a", 14f, R.color.muted).apply { setPadding(0, dp(6), 0, 0) })
            }
        })

        // Pro tip
        container.addView(card().apply {
            addView(text("⭐ Barber's tip", 16f, R.color.ink, bold = true))
            addView(text(advice.proTip, 14f, R.color.muted).apply { setPadding(0, dp(6), 0, 0) })
            addView(text("Show this screen to your barber — the face shape and style names give them everything they need.", 13f, R.color.muted).apply { setPadding(0, dp(8), 0, 0) })
        })

        // Finishing returns to whichever activity started this one.
        btnAgain.setOnClickListener { finish() }
        btnHome.setOnClickListener {
            // CLEAR_TOP with SINGLE_TOP means that if MainActivity is already in the task, the
            // activities above it are removed and the existing instance gets the intent instead of
            // a new one being created. finish() then closes this screen as well.
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            finish()
        }
    }

    // ---- view helpers ----
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * Each call creates a new card, because a view can have only one parent. The 14dp bottom
     * margin is what spaces consecutive cards apart.
     */
    private fun card(): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.bg_card)
        elevation = dp(2).toFloat()
        setPadding(dp(18), dp(16), dp(18), dp(16))
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(14) }
    }

    /**
     * A float textSize is taken as sp. Bold keeps the TextView's current typeface family and only
     * changes its style.
     */
    private fun text(value: String, sizeSp: Float, colorRes: Int, bold: Boolean = false) =
        TextView(this).apply {
            text = value
            textSize = sizeSp
            setTextColor(ContextCompat.getColor(this@ResultActivity, colorRes))
            if (bold) setTypeface(typeface, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    /**
     * The label gets zero width with weight 1, so it fills the remaining space. The value wraps
     * its content and sits at the right end.
     */
    private fun measureRow(label: String, valueText: String): LinearLayout =
        LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, dp(8), 0, 0)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(text(label, 14f, R.color.muted).apply {
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            })
            addView(text(valueText, 14f, R.color.ink, bold = true).apply {
                gravity = Gravity.END
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        }

    /**
     * The section title is added straight to the container, outside any card. Each style then gets
     * its own card with its name and reason.
     */
    private fun addSection(title: String, styles: List<StyleAdvisor.Style>) {
        container.addView(text(title, 19f, R.color.ink, bold = true).apply {
            setPadding(dp(2), dp(6), 0, dp(10))
        })
        styles.forEach { s ->
            container.addView(card().apply {
                addView(text(s.name, 16f, R.color.primary_dark, bold = true))
                addView(text(s.why, 14f, R.color.muted).apply { setPadding(0, dp(4), 0, 0) })
            })
        }
    }

    /**
     * Keys a caller must use when starting this activity. The value types must match the getters
     * in onCreate: a float for lengthWidth and ints for the four widths.
     */
    companion object {
        const val EXTRA_GENDER = "gender"
        const val EXTRA_SHAPE = "shape"
        const val EXTRA_HEADLINE = "headline"
        const val EXTRA_LENGTH_WIDTH = "lengthWidth"
        const val EXTRA_FOREHEAD = "forehead"
        const val EXTRA_CHEEK = "cheek"
        const val EXTRA_JAW = "jaw"
        const val EXTRA_CHIN = "chin"
    }
}
