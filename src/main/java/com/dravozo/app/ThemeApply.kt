package com.dravozo.app

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Utility for applying the selected [AppThemes.Palette] across activities.
 *
 * Works by:
 * 1. Reading the persisted theme id via [currentId]
 * 2. Walking the view hierarchy and colouring views tagged "fs_bg",
 *    "fs_primary_text" or "fs_primary_bg".
 */
object ThemeApply {

    /**
     * The ?: also covers a null coming back from getString; "violet" is used when nothing is
     * stored.
     */
    fun currentId(ctx: Context): String =
        ctx.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            .getString("app_theme", "violet") ?: "violet"

    fun current(ctx: Context): AppThemes.Palette =
        AppThemes.palette(currentId(ctx))

    fun setTheme(ctx: Context, id: String) {
        // Stored already normalised, so currentId returns the normalised form.
        ctx.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            .edit().putString("app_theme", AppThemes.normalize(id)).apply()
    }

    /**
     * Apply [activity]'s current theme to the entire view tree.
     * Call this after the content view has been set.
     */
    fun apply(activity: Activity) {
        val p = current(activity)

        // Status bar to primary-dark for a themed look
        activity.window.statusBarColor = p.primaryDark

        // Starts at the decor view, so tagged views anywhere in the window are reached. Views
        // added later are not coloured.
        walk(activity.window.decorView, p)
    }

    private fun walk(view: View, p: AppThemes.Palette) {
        // Tags match only by equality with these strings. "fs_primary_text" on a non-TextView is
        // ignored.
        when (view.tag) {
            "fs_bg"            -> view.setBackgroundColor(p.bg)
            "fs_primary_text"  -> if (view is TextView) view.setTextColor(p.primary)
            "fs_primary_bg"    -> view.setBackgroundColor(p.primary)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) walk(view.getChildAt(i), p)
        }
    }

    /**
     * The muted colour used for secondary text on the app's top / bottom bars.
     */
    fun mutedOnBar(): Int = Color.rgb(110, 104, 133)
}
