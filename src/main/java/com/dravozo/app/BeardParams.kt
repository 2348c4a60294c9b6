package com.dravozo.app

/**
 * Sakal çizim parametreleri.
 */
data class BeardParams(
    val kind: BeardKind = BeardKind.FULL,
    val cheekY: Float = 0.3f,
    val sideY: Float = 0.02f,
    val bottomY: Float = 1.08f,
    val bottomW: Float = 0.92f,
    val sideW: Float = 0.99f,
    val point: Float = 0f,
    val square: Float = 0f,
    val withStache: Boolean = true,
    val strapW: Float = 0.1f,
    val fork: Boolean = false,
    val alpha: Int = 245,
)
