package com.dravozo.app

/** Mustache shape and geometry parameters. */
data class StacheParams(
    val kind: StacheKind = StacheKind.BAND,
    val halfW: Float = 0.34f,
    val thick: Float = 0.055f,
    val drop: Float = 0.0f,
    val curl: Float = 0.0f,
    val gap: Float = 0.0f,
    val taper: Float = 0.0f,
    val sag: Float = 0.0f,
    val soulPatch: Boolean = false,
    val alpha: Int = 245,
)
