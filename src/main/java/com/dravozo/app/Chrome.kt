/*
 * Adds two pieces of navigation chrome to an activity's screen: a bottom tab bar found in the
 * inflated layout, and a right-edge quick-doors panel built entirely in code. attach must run
 * after the layout is set, because it looks up the bottom bar by id and adds the overlay and
 * handle to the content root. Tab clicks, door rows and the panel all go through navigate, which
 * reuses an existing instance of the target activity rather than stacking a new one. The handle
 * opens the dimmed overlay, and a door tap, the "All sections" card or a tap on the dim area hides
 * it again.
 */
package com.dravozo.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Shared app chrome:
 *  - the bottom tab bar (views fsBottomBar / fsTab*), and
 *  - the right-edge "All sections" quick-doors panel (right-to-left swipe or the handle).
 *
 * Doors + handle + panel are built programmatically.
 */
object Chrome {

    // Tab index of the current screen (-1 = no tab highlighted).
    const val TAB_HOME = 0
    const val TAB_LIBRARY = 1
    const val TAB_AICAM = 2
    const val TAB_STUDIO = 3
    const val TAB_SETTINGS = 4
    /**
     * TAB_NONE matches no tab index, so every label is drawn muted and every tab stays clickable.
     */
    const val TAB_NONE = -1

    /**
     * When genderExtra is true, navigate adds the extra "gender" = "men" to the launch intent.
     */
    internal data class Door(
        val label: String,
        val iconRes: Int,
        val target: Class<out Activity>,
        val genderExtra: Boolean = false
    )

    /**
     * List order is the top-to-bottom order of rows in the edge panel.
     */
    internal val QUICK_DOORS = listOf(
        Door("Face Scan", R.drawable.tile_scan, ScanActivity::class.java, true),
        Door("Salon Camera", R.drawable.tile_salon, SalonActivity::class.java, true),
        Door("Style Library", R.drawable.tile_library, StyleLibraryActivity::class.java),
        Door("AI Cam", R.drawable.tile_aicam, AiCamActivity::class.java, true),
        Door("AI Photo Studio", R.drawable.tile_studio, AiStudioActivity::class.java, true),
        Door("Settings", R.drawable.tile_settings, SettingsActivity::class.java),
        Door("About", R.drawable.tile_about, AboutActivity::class.java)
    )

    /** Call after setContentView: wires the bottom bar + edge swipe. */
    fun attach(activity: Activity, currentTab: Int) {
        /**
         * Either step quietly does nothing if its anchor view is missing, so screens without a
         * bottom bar still get the edge panel.
         */
        wireBottomBar(activity, currentTab)
        attachEdgeBar(activity)
    }

    private fun wireBottomBar(activity: Activity, currentTab: Int) {
        val bar = activity.findViewById<View>(R.id.fsBottomBar) ?: return
        val theme = ThemeApply.current(activity)
        bar.setBackgroundColor(Color.WHITE)

        val tabs = listOf(
            Triple(R.id.fsTabHome, TAB_HOME, MainActivity::class.java),
            Triple(R.id.fsTabLibrary, TAB_LIBRARY, StyleLibraryActivity::class.java),
            Triple(R.id.fsTabAiCam, TAB_AICAM, AiCamActivity::class.java),
            Triple(R.id.fsTabStudio, TAB_STUDIO, AiStudioActivity::class.java),
            Triple(R.id.fsTabSettings, TAB_SETTINGS, SettingsActivity::class.java)
        )
        for ((id, index, target) in tabs) {
            val container = activity.findViewById<View>(id) ?: continue
            // The label is taken as the tab container's second child (index 1); any other layout
            // leaves the label unstyled but still clickable.
            val label = (container as? ViewGroup)?.getChildAt(1) as? TextView
            if (index == currentTab) {
                label?.setTextColor(theme.primary)
                label?.setTypeface(null, android.graphics.Typeface.BOLD)
            } else {
                label?.setTextColor(ThemeApply.mutedOnBar())
            }
            container.setOnClickListener {
                // Tapping the tab already highlighted does nothing.
                if (index != currentTab) navigate(activity, target, genderExtraFor(target))
            }
        }
    }

    /**
     * Only the AI Cam and AI Photo Studio tabs pass the gender extra; the Quick Doors list sets it
     * separately per door.
     */
    private fun genderExtraFor(target: Class<out Activity>) =
        target == AiCamActivity::class.java || target == AiStudioActivity::class.java

    fun navigate(activity: Activity, target: Class<out Activity>, genderExtra: Boolean) {
        // Navigating to the current screen's own class is a no-op.
        if (activity.javaClass == target) return
        val i = Intent(activity, target).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front,
            // finishing the activities above it, instead of creating a duplicate.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (genderExtra) putExtra("gender", "men")
        }
        activity.startActivity(i)
    }

    // ---- right-edge quick-doors panel ----
    private fun attachEdgeBar(activity: Activity) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Guard against double-attach.
        if (root.findViewWithTag<View>("fs_edge_handle") != null) return
        // The tag check just above means only the first call per activity builds the panel.
        val theme = ThemeApply.current(activity)
        val density = activity.resources.displayMetrics.density
        // Converts dp to pixels with truncation, e.g. at density 2.75, dp(36) = 99 px.
        fun dp(n: Int): Int = (n * density).toInt()

        // Overlay container (covers the screen; tapping the dim area closes it).
        val overlay = FrameLayout(activity).apply {
            tag = "fs_edge_overlay"
            visibility = View.GONE
            // Alpha 0x66 gives a translucent black scrim over the screen.
            setBackgroundColor(0x66000000)          // dim
            layoutParams = FrameLayout.LayoutParams(MATCH, MATCH)
        }

        // Light panel
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // The hex literal is a Long in Kotlin, so toInt() is needed to get the ARGB colour
            // int.
            setBackgroundColor(0xF2FFFFFF.toInt())
            elevation = dp(10).toFloat()
            layoutParams = FrameLayout.LayoutParams(dp(104), MATCH).apply {
                gravity = Gravity.END
            }
        }
        val scroll = ScrollView(activity).apply {
            // Zero height with weight 1 lets the scroll list fill the space left over, which keeps
            // the jump card pinned at the bottom of the panel.
            layoutParams = LinearLayout.LayoutParams(MATCH, 0, 1f)
        }
        val listWrap = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(6), dp(14), dp(6), dp(8))
        }
        scroll.addView(listWrap)
        panel.addView(scroll)

        for (d in QUICK_DOORS) {
            listWrap.addView(doorRow(activity, d, ::dp) {
                // The overlay is hidden before navigating so it closes even when navigate returns
                // early for the current screen.
                overlay.visibility = View.GONE
                navigate(activity, d.target, d.genderExtra)
            })
        }

        // Pinned bottom: "All sections" card in the primary colour.
        val jumpCard = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(6), dp(10), dp(6), dp(14))
            background = GradientDrawable().apply {
                setColor(theme.primary)
                cornerRadius = dp(14).toFloat()
            }
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply {
                setMargins(dp(8), dp(4), dp(8), dp(10))
            }
        }
        jumpCard.addView(ImageView(activity).apply {
            setImageResource(R.drawable.ic_fs_grid)
            layoutParams = LinearLayout.LayoutParams(dp(26), dp(26))
        })
        jumpCard.addView(TextView(activity).apply {
            text = "All sections"
            setTextColor(Color.WHITE); textSize = 10f; gravity = Gravity.CENTER
        })
        jumpCard.setOnClickListener {
            overlay.visibility = View.GONE
            // This launch adds no flags, unlike navigate.
            if (activity.javaClass != AllSectionsActivity::class.java) {
                activity.startActivity(Intent(activity, AllSectionsActivity::class.java))
            }
        }
        panel.addView(jumpCard)
        overlay.addView(panel)

        overlay.setOnClickListener { overlay.visibility = View.GONE } // tap dim to close

        // Slim right-edge handle (tap to open).
        val handle = View(activity).apply {
            tag = "fs_edge_handle"
            background = GradientDrawable().apply {
                setColor(theme.primary)
                // Values are (x, y) radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the left corners are rounded and the right side sits flush
                // with the screen edge.
                cornerRadii = floatArrayOf(
                    dp(12).toFloat(), dp(12).toFloat(), 0f, 0f,
                    0f, 0f, dp(12).toFloat(), dp(12).toFloat()
                )
            }
            alpha = 0.85f
            layoutParams = FrameLayout.LayoutParams(dp(16), dp(88)).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }
        // Open via right-to-left swipe (anywhere on the handle) or tap.
        var downX = 0f
        // downX is captured by the lambda and carries the press position from ACTION_DOWN to the
        // later events of the same gesture.
        handle.setOnTouchListener { v, ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> { downX = ev.rawX; true }
                MotionEvent.ACTION_MOVE -> {
                    // A leftward drag of more than 36 dp opens the panel as soon as it is crossed,
                    // without waiting for the finger to lift.
                    if (downX - ev.rawX > dp(36)) { overlay.visibility = View.VISIBLE; true } else false
                }
                MotionEvent.ACTION_UP -> {
                    // Movement under 12 dp in either direction counts as a tap; performClick is
                    // always called so the gesture is reported as a click.
                    if (kotlin.math.abs(ev.rawX - downX) < dp(12)) overlay.visibility = View.VISIBLE
                    v.performClick(); true
                }
                else -> false
            }
        }

        // The handle is added after the overlay, so it stacks above it in the content root.
        root.addView(overlay)
        root.addView(handle)
    }

    /**
     * dp is passed in because the helper built in attachEdgeBar is local and captures that
     * activity's density.
     */
    private fun doorRow(
        activity: Activity, d: Door, dp: (Int) -> Int, onTap: () -> Unit
    ): View {
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(2), dp(8), dp(2), dp(8))
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP)
        }
        row.addView(ImageView(activity).apply {
            setImageResource(d.iconRes)
            layoutParams = LinearLayout.LayoutParams(dp(38), dp(38))
        })
        row.addView(TextView(activity).apply {
            text = d.label
            setTextColor(0xFF1B1530.toInt()); textSize = 10f; gravity = Gravity.CENTER
        })
        row.setOnClickListener { onTap() }
        return row
    }

    // Layout size shorthands.
    private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
}
