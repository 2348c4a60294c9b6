package com.dravozo.app

import kotlin.math.abs

/**
 * Pure, dependency-free rules behind the draggable sheet that shrinks the
 * captured image to reveal the hairstyle options below it.
 *
 * Conventions: a sheet **offset** is how far the image panel has been pushed down,
 * in pixels. `offset == 0` means fully EXPANDED; `offset == travel` means fully
 * COLLAPSED. `travel` is the distance between those two.
 */
object DragSheet {
    /** Resting offset for the given state: 0 when expanded, [travel] (floored at zero) otherwise. */
    fun targetOffset(expanded: Boolean, travel: Float): Float =
        if (expanded) 0f else travel.coerceAtLeast(0f)

    /** [travel] (floored at zero) minus the clamped [offset]. */
    fun visibleHeight(offset: Float, travel: Float): Float =
        travel.coerceAtLeast(0f) - clampOffset(offset, travel)

    /** Clamps the raw drag [value] into `[0, travel]`. */
    fun clampOffset(value: Float, travel: Float): Float =
        value.coerceIn(0f, travel.coerceAtLeast(0f))

    /** A barely-moved, quick press is a tap (toggles open/closed) rather than a drag. */
    fun isTapGesture(totalDy: Float, durationMs: Long, slopPx: Float): Boolean =
        abs(totalDy) <= slopPx && durationMs in 0..TAP_MAX_DURATION_MS

    /**
     * Where the sheet settles once a user lets go, starting from the [offset] it
     * had when they released and the gesture's end [velocityY] (positive = moving
     * down, i.e. collapsing). A fast fling decides on its own; otherwise the
     * nearest resting point ([travel] or 0) wins.
     */
    fun snapExpanded(offset: Float, travel: Float, velocityY: Float): Boolean = when {
        // The travel check must come first, so even a fast downward fling cannot collapse a sheet
        // with no room. For example, travel 0 with velocityY 900 still returns true.
        travel <= 0f -> true              // nothing to collapse - always expanded
        // Both thresholds are strict, so exactly ±350 px/s falls through to the halfway rule. For
        // example, with travel 600, offset 299 expands and offset 300 collapses.
        velocityY < -FLING_VELOCITY -> true   // fling up (negative y) -> expand
        velocityY > FLING_VELOCITY -> false  // fling down -> collapse
        else -> offset < travel / 2f      // slow release: nearest side
    }

    /** A press this long (or shorter) with little movement is treated as a tap. */
    const val TAP_MAX_DURATION_MS = 400L

    /** Release velocity (absolute, px/s) above which a fling snaps unambiguously. */
    const val FLING_VELOCITY = 350f

    /**
     * Contextual handle label: points in the direction the user can still drag to
     * toggle the sheet.
     */
    fun handleLabel(expanded: Boolean): String =
        if (expanded) "⌄ Drag down to hide options" else "⌃ Drag up for options"
}
