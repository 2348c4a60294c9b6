package com.dravozo.app

import android.graphics.Color

/** The colour palettes the user can pick in Settings. */
object AppThemes {

    data class Palette(val id: String, val name: String, val primary: Int, val primaryDark: Int, val bg: Int)

    const val DEFAULT_ID = "violet"

    val ALL = listOf(
        Palette("violet", "Violet", Color.rgb(124, 77, 255), Color.rgb(81, 45, 168), Color.rgb(246, 243, 255)),
        Palette("ocean", "Ocean", Color.rgb(3, 136, 209), Color.rgb(1, 87, 155), Color.rgb(240, 247, 252)),
        Palette("rose", "Rose", Color.rgb(216, 27, 96), Color.rgb(136, 14, 79), Color.rgb(253, 242, 246)),
        Palette("forest", "Forest", Color.rgb(46, 125, 50), Color.rgb(27, 94, 32), Color.rgb(242, 248, 242)),
    )

    /** The id itself when a palette has it, else the default. */
    fun normalize(id: String?): String = ALL.firstOrNull { it.id == id }?.id ?: DEFAULT_ID

    fun palette(id: String?): Palette = ALL.first { it.id == normalize(id) }
}
