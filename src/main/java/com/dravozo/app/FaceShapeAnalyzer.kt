/*
 * Classifies a face shape from one face's contour points. analyze takes the contour's bounding box
 * and measures the horizontal spread at four fixed heights through bandWidth. It scales those
 * spreads against the widest width and passes them, with the length-to-width ratio, to classify.
 * The resulting label picks a fixed description from headlineFor, and the ratios are returned as
 * truncated percentages.
 */
package com.dravozo.app

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Classifies the face shape from a face contour.
 */
object FaceShapeAnalyzer {

    /**
     * lengthWidth is box height over box width; each Pct is a band width as a whole percentage of
     * the widest width.
     */
    data class Analysis(
        val shape: String,
        val headline: String,
        val lengthWidth: Float,
        val foreheadPct: Int,
        val cheekPct: Int,
        val jawPct: Int,
        val chinPct: Int
    )

    fun analyze(contour: List<PointF>): Analysis? {
        if (contour.size < 20) return null
        var minX = Float.MAX_VALUE; var maxX = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE; var maxY = -Float.MAX_VALUE
        for (p in contour) {
            minX = min(minX, p.x); maxX = max(maxX, p.x)
            minY = min(minY, p.y); maxY = max(maxY, p.y)
        }
        val w = maxX - minX
        val h = maxY - minY
        /**
         * A contour whose points all share one x or one y has no usable ratio.
         */
        if (w <= 0f || h <= 0f) return null

        /**
         * Bands sit at 20%, 45%, 78% and 93% down the box. An empty band falls back to the full
         * box width, or to half of it for the chin.
         */
        val foreheadW = bandWidth(contour, minY + h * 0.20f, h) ?: w
        val cheekW    = bandWidth(contour, minY + h * 0.45f, h) ?: w
        val jawW      = bandWidth(contour, minY + h * 0.78f, h) ?: w
        val chinW     = bandWidth(contour, minY + h * 0.93f, h) ?: w * 0.5f

        /**
         * Band widths come from contour points, so they cannot exceed w. maxW therefore equals w,
         * and each ratio lies in (0, 1].
         */
        val maxW = maxOf(foreheadW, cheekW, jawW, w)
        val fr = foreheadW / maxW
        val cr = cheekW / maxW
        val jr = jawW / maxW
        val lr = h / w

        val shape = classify(lr, fr, cr, jr)
        return Analysis(
            shape = shape,
            headline = headlineFor(shape),
            lengthWidth = lr,
            foreheadPct = (fr * 100).toInt(),
            cheekPct = (cr * 100).toInt(),
            jawPct = (jr * 100).toInt(),
            chinPct = ((chinW / maxW) * 100).toInt()
        )
    }

    /**
     * Returns the x-spread of points within tol of targetY. The tolerance starts at 3.5% of faceH
     * and widens 1.6× up to twice (about 5.6%, then 9%) until two points with different x fall
     * inside. Returns null if all three tries fail.
     */
    private fun bandWidth(pts: List<PointF>, targetY: Float, faceH: Float): Float? {
        var tol = faceH * 0.035f
        repeat(3) {
            var mn = Float.MAX_VALUE; var mx = -Float.MAX_VALUE
            for (p in pts) if (abs(p.y - targetY) <= tol) {
                mn = min(mn, p.x); mx = max(mx, p.x)
            }
            if (mx > mn) return mx - mn
            tol *= 1.6f
        }
        return null
    }

    /**
     * The first matching rule wins, so the long-face tests come first. For example, lr 1.40, fr
     * 0.95, jr 0.75 gives Heart, while lr 1.20 with fr and jr both 0.92 reaches Square.
     */
    private fun classify(lr: Float, fr: Float, cr: Float, jr: Float): String = when {
        lr >= 1.58f && jr >= 0.86f && fr >= 0.86f -> "Rectangle"
        lr >= 1.58f                               -> "Oblong"
        fr >= 0.94f && jr <= 0.80f                -> "Heart"
        cr >= 0.97f && fr <= 0.88f && jr <= 0.86f -> "Diamond"
        jr >= fr + 0.07f && jr >= 0.90f           -> "Triangle"
        fr >= 0.90f && jr >= 0.90f && lr <= 1.30f -> "Square"
        fr >= 0.90f && jr >= 0.90f                -> "Rectangle"
        lr <= 1.24f && jr >= 0.80f                -> "Round"
        lr <= 1.30f && jr >= 0.88f                -> "Square"
        else                                      -> "Oval"
    }

    /**
     * classify returns only the eight named labels, so the fallback line applies only to other
     * input.
     */
    private fun headlineFor(shape: String): String = when (shape) {
        "Oval"      -> "The most balanced shape — almost every style suits you."
        "Round"     -> "Soft curves with similar width and length. Angles and height add definition."
        "Square"    -> "A strong forehead and jawline. Softer, textured styles balance you best."
        "Heart"     -> "Wider forehead tapering to a narrower chin. Balance the lower face."
        "Diamond"   -> "Striking cheekbones with a narrower forehead and jaw. A rare, photogenic shape."
        "Triangle"  -> "A strong, wide jaw with a narrower forehead. Volume on top balances you."
        "Oblong"    -> "A longer face. Styles that add width and avoid extra height work best."
        "Rectangle" -> "Long and angular. Soft layers and width break up the length."
        else        -> "Your personalised style profile."
    }
}
