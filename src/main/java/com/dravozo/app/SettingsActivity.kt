/*
 * Builds the settings screen: it binds the AI engine rows, the token field, a palette list and
 * links to the account and about screens. The engine choice and token are kept in the private
 * "facestyle_prefs" store under "ai_engine" and "replicate_token". Every palette tap goes through
 * ThemeApply. Tapping an engine row writes the choice, then refreshEngine redraws both rows and
 * the price line from the stored value. Tapping a palette saves it and recreates the activity, so
 * onCreate runs again and rebuilds every view in the new colours.
 */
package com.dravozo.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Settings = AI engine choice, Replicate token, theme palette, account and about rows.
 */
class SettingsActivity : AppCompatActivity() {

    private lateinit var tvEngineNano: TextView
    private lateinit var tvEnginePro: TextView
    private lateinit var tvPriceLine: TextView
    private lateinit var engineNanoRow: LinearLayout
    private lateinit var engineProRow: LinearLayout
    private lateinit var etToken: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_SETTINGS)

        tvEngineNano = findViewById(R.id.tvEngineNano)
        tvEnginePro = findViewById(R.id.tvEnginePro)
        tvPriceLine = findViewById(R.id.tvEnginePriceLine)
        engineNanoRow = findViewById(R.id.engineNanoRow)
        engineProRow = findViewById(R.id.engineProRow)
        etToken = findViewById(R.id.etToken)

        // Row labels come from AiEngine so the displayed cost stays in one place.
        tvEngineNano.text = "◉  " + AiEngine.pickerLabel("nano")
        tvEnginePro.text = "◉  " + AiEngine.pickerLabel("pro")

        engineNanoRow.setOnClickListener { setEngine("nano") }
        engineProRow.setOnClickListener { setEngine("pro") }
        // This must run after both labels get their "◉" prefix, because markRow edits the glyph
        // already in the label text rather than rebuilding it.
        refreshEngine()

        // token() turns a missing or blank value into null, so the field then starts empty.
        etToken.setText(token() ?: "")
        findViewById<Button>(R.id.saveToken).setOnClickListener {
            val value = etToken.text.toString().trim()
            // An empty entry is stored as an empty string rather than removed; token() still reads
            // it back as null.
            prefs().edit().putString("replicate_token", value).apply()
            Toast.makeText(this, if (value.isEmpty()) "Token cleared" else "Token saved ✓", Toast.LENGTH_SHORT).show()
        }

        buildThemeList()

        findViewById<LinearLayout>(R.id.rowAccount).setOnClickListener {
            startActivity(Intent(this, AccountActivity::class.java))
        }
        // When launched with EXTRA_OPEN_ACCOUNT, the account screen opens on top right away; a
        // recreation (rotation, palette tap) finds it open already.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_OPEN_ACCOUNT, false)) {
            startActivity(Intent(this, AccountActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.rowAbout).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
    }

    private fun prefs() = getSharedPreferences("facestyle_prefs", MODE_PRIVATE)
    /**
     * Trimming happens before the emptiness check, so a stored value of only spaces reads as null.
     */
    private fun token(): String? = prefs().getString("replicate_token", null)?.trim().orEmpty().ifEmpty { null }
    /**
     * A missing key falls back to "nano" before AiEngine.normalize runs, so the result can be
     * compared with "nano" or "pro".
     */
    private fun engineSelection(): String =
        AiEngine.normalize(prefs().getString("ai_engine", "nano"))

    private fun setEngine(selection: String) {
        // The stored value is normalised here too, so engineSelection and this method pass values
        // through the same AiEngine.normalize.
        prefs().edit().putString("ai_engine", AiEngine.normalize(selection)).apply()
        refreshEngine()
    }

    /** Reflect the selected engine with a highlighted row, radio toggles and the live price line. */
    private fun refreshEngine() {
        val sel = engineSelection()
        val pal = ThemeApply.current(this)
        tvPriceLine.text = AiEngine.priceLine(sel)
        // Each row is selected only on an exact match, so a selection equal to neither "nano" nor
        // "pro" leaves both rows unselected.
        markRow(engineNanoRow, tvEngineNano, sel == "nano", pal.primary)
        markRow(engineProRow, tvEnginePro, sel == "pro", pal.primary)
    }

    /** Outline the selected option and flip the radio glyph so the choice reads clearly. */
    private fun markRow(row: LinearLayout, label: TextView, selected: Boolean, primary: Int) {
        // A fresh drawable is built on every call, and the stroke is set only when selected, so a
        // row that loses the selection also loses its outline.
        val bg = GradientDrawable().apply {
            cornerRadius = dp(14).toFloat()
            setColor(0xFFFFFFFF.toInt())
            if (selected) setStroke(dp(2), primary)
        }
        row.background = bg
        // With "nano" selected, the pro label "◉  …" becomes "◎  …", while the nano label has no
        // "◎" to replace and stays as it is. Switching to "pro" then swaps both glyphs back.
        label.text = label.text.toString().replaceFirst(
            if (selected) "◎" else "◉",
            if (selected) "◉" else "◎"
        )
        label.setTextColor(ContextCompat.getColor(this, if (selected) R.color.ink else R.color.muted))
    }

    /** Build the palette chooser from [AppThemes]; tapping one saves it and recreates the screen. */
    private fun buildThemeList() {
        val list = findViewById<LinearLayout>(R.id.themeList)
        // Clearing first means a repeated call never stacks a second copy of the palette rows.
        list.removeAllViews()
        val current = ThemeApply.currentId(this)

        AppThemes.ALL.forEach { theme ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(14), dp(12), dp(14), dp(12))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(8) }
                background = GradientDrawable().apply {
                    cornerRadius = dp(14).toFloat()
                    setColor(0xFFFFFFFF.toInt())
                    // The outline uses the primary colour of the palette now applied, not the
                    // colour of the row's own theme.
                    if (theme.id == current) setStroke(dp(2), ThemeApply.current(this@SettingsActivity).primary)
                }
            }

            val swatch = TextView(this).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(theme.primary) }
                layoutParams = LinearLayout.LayoutParams(dp(30), dp(30))
            }
            val name = TextView(this).apply {
                text = theme.name + if (theme.id == current) "  ✓" else ""
                setTextColor(ContextCompat.getColor(this@SettingsActivity, R.color.ink))
                textSize = 15f
                // A width of zero with weight 1 lets the name take all the width left after the
                // 30dp swatch.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginStart = dp(12)
                }
            }
            row.addView(swatch)
            row.addView(name)
            row.setOnClickListener {
                ThemeApply.setTheme(this, theme.id)
                // Because the activity is recreated, onCreate reads the new palette again for the
                // engine rows, this list and the chrome.
                recreate()   // re-inflate so the new palette shows immediately
            }
            list.addView(row)
        }
    }

    /**
     * Pixels are truncated, not rounded: at density 2.625, dp(14) gives 36.75, which becomes 36.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    companion object {
        /** When true in the launch intent, the account screen opens too. */
        const val EXTRA_OPEN_ACCOUNT = "open_account"
    }
}
