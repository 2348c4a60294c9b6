/*
 * Builds Android Path silhouettes for hair, beard and mustache overlays in a face-relative unit
 * space where smaller y is higher, so crown values are negative. Each public entry point looks up
 * an id in TryOnCatalog, reads its parameter record and dispatches on an arch or kind to a
 * builder. The builder lays out a list of control points and turns it into paths through
 * smoothClosed, smoothLine or polyClosed. Builders combine subpaths and cut windows and holes with
 * EVEN_ODD fill. They return a Shape whose fill, stroke, details, accent and extraFill are
 * separate paths for the caller to draw. The object has no fields, so calls carry no state between
 * them.
 */
package com.dravozo.app

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Parametric hair, beard and mustache silhouettes built with smooth quadratic-Bezier paths.
 */
object HairGeometry {

    /** A drawing made of several paths: interior fill, outline stroke, fine details. */
    data class Shape(
        val fill: Path,
        val stroke: Path?,
        val details: List<Path>,
        val accent: Path?,
        val alpha: Int,
        /** Bun/ponytail volume kept apart from the main fill. */
        val extraFill: Path? = null
    )

    private fun p(x: Float, y: Float) = PointF(x, y)

    /** Smooth closed Bezier through the given points (midpoint-chained quads). */
    private fun smoothClosed(pts: List<PointF>): Path {
        val path = Path()
        /**
         * Fewer than three points give an empty Path; every caller in this object passes at least
         * five.
         */
        if (pts.size < 3) return path
        val n = pts.size
        /**
         * The path starts at the midpoint of the last and first points, so each input point acts
         * only as a control and the curve passes through the midpoints between neighbours; for the
         * square (0,0),(1,0),(1,1),(0,1) it starts at (0,0.5), bends toward (0,0) and reaches
         * (0.5,0), giving a rounded square that never touches its corners.
         */
        path.moveTo((pts[n - 1].x + pts[0].x) / 2f, (pts[n - 1].y + pts[0].y) / 2f)
        for (i in 0 until n) {
            val c = pts[i]
            val next = pts[(i + 1) % n]
            path.quadTo(c.x, c.y, (c.x + next.x) / 2f, (c.y + next.y) / 2f)
        }
        /**
         * The last quad already ends on the starting midpoint, so close adds no visible segment;
         * it only marks the contour closed.
         */
        path.close()
        return path
    }

    /** Sharp closed polygon (teeth, zigzags). */
    private fun polyClosed(pts: List<PointF>): Path {
        val path = Path()
        // An empty list gives an empty path; unlike the smooth builders, the polygon passes
        // exactly through every point, which keeps tooth tips sharp.
        if (pts.isEmpty()) return path
        path.moveTo(pts[0].x, pts[0].y)
        for (i in 1 until pts.size) path.lineTo(pts[i].x, pts[i].y)
        path.close()
        return path
    }

    /** Smooth open stroke through points (not closed). */
    private fun smoothLine(pts: List<PointF>): Path {
        val path = Path()
        if (pts.size < 2) return path
        path.moveTo(pts[0].x, pts[0].y)
        // Interior points are controls and each quad ends at a midpoint, while moveTo and the
        // final lineTo pin both ends to the first and last points; for A, B, C the curve bends
        // from A toward B, reaches the midpoint of B and C, then runs straight to C. With exactly
        // two points the loop is skipped and only a line remains.
        for (i in 1 until pts.size - 1) {
            val c = pts[i]
            val next = pts[i + 1]
            path.quadTo(c.x, c.y, (c.x + next.x) / 2f, (c.y + next.y) / 2f)
        }
        path.lineTo(pts[pts.size - 1].x, pts[pts.size - 1].y)
        return path
    }

    private fun teeth(x0: Float, x1: Float, yBase: Float, yTip: Float, count: Int): List<Path> {
        val out = ArrayList<Path>()
        // The span is split into equal widths, one triangle per width with its tip centred; for x0
        // -0.6, x1 0.6 and count 6 each tooth is 0.2 wide, and the first spans -0.6 to -0.4 with
        // its tip at -0.5. A count of zero makes the width infinite, but the loop then adds
        // nothing.
        val w = (x1 - x0) / count
        for (i in 0 until count) {
            val a = x0 + w * i
            out.add(polyClosed(listOf(p(a, yBase), p(a + w, yBase), p(a + w * 0.5f, yTip))))
        }
        return out
    }

    private fun circle(cx: Float, cy: Float, r: Float): Path = Path().apply {
        addCircle(cx, cy, r, Path.Direction.CW)
    }

    // ----------------------------------------------------------------- cap pieces

    /** Top boundary of the cap, varied by texture. */
    private fun topArc(pm: HairParams): List<PointF> {
        val apex = -(pm.topH + 1.0f)          // highest elevation on the crown
        val side = -(0.9f + pm.topH * 0.35f)  // elevation where the crown meets temples
        // Spiky crowns get eleven samples so the five odd indices form spikes; other textures use
        // nine.
        val n = if (pm.tex == Tex.SPIKY) 11 else 9
        val pts = ArrayList<PointF>()
        for (i in 0 until n) {
            val t = i / (n - 1f)               // 0 at one temple -> 1 at the other
            var x = -pm.topW + 2f * pm.topW * t
            // The lean follows sin(pi t), which is zero at both temples and largest at the centre,
            // so with dir 1 the middle sample shifts by 0.1 and with dir 0 nothing moves.
            x += 0.1f * pm.dir * sin(PI * t).toFloat() // lean toward the part side
            val u = t * 2f - 1f
            // u is -1 and 1 at the temples and 0 at the centre, so this parabola puts the ends at
            // side and the centre at apex; with topH 0.2, apex is -1.2, side is -0.97, and at t
            // 0.25 the point sits at -0.97 - 0.23 * 0.75, about -1.14.
            var y = side + (apex - side) * (1f - u * u) // dome bulge
            if (pm.flat) {
                // squared-off cap for flat crops instead of dome bulge
                y = when {
                    // The flat cap climbs linearly over the first and last 18 percent of the span
                    // and holds at apex in between, giving squared shoulders.
                    t < 0.18f -> side + (apex - side) * (t / 0.18f)
                    t > 0.82f -> apex + (side - apex) * ((t - 0.82f) / 0.18f)
                    else -> apex
                }
            }
            // Subtracting lifts the edge: curly adds seven rounded bumps up to 0.045 high, wavy a
            // signed ripple of 1.5 periods, and spiky raises odd samples by 0.085 and even ones by
            // 0.01; curly and spiky skip this on flat caps.
            when (pm.tex) {
                Tex.CURLY -> if (!pm.flat) y -= abs(sin(PI * t * 7)).toFloat() * 0.045f
                Tex.WAVY -> y += sin(PI * t * 3).toFloat() * 0.028f
                Tex.SPIKY -> if (!pm.flat) y -= if (i % 2 == 1) 0.085f else 0.01f
                else -> {}
            }
            pts.add(p(x, y))
        }
        return pts
    }

    /** Hairline boundary across the forehead, varied by fringe. */
    private fun hairlineEdge(pm: HairParams): List<PointF> {
        val h = pm.hairline
        // Every variant runs from positive x to negative x, so after topShape's arc reaches the +x
        // side the hairline returns leftward and the closed outline does not cross itself. Larger
        // y is lower, so curtains dip to h + 0.2 at the part, and the alternating offsets of wispy
        // and teeth are softened into waves by smoothClosed.
        return when (pm.fringe) {
            Fringe.STRAIGHT -> listOf(
                p(0.72f, h + 0.02f), p(0.36f, h), p(0f, h + 0.005f),
                p(-0.36f, h), p(-0.72f, h + 0.02f)
            )
            Fringe.CURTAINS -> listOf(
                p(0.72f, h + 0.04f), p(0.44f, h + 0.1f), p(0.16f, h + 0.16f),
                p(0f, h + 0.2f), // center part
                p(-0.16f, h + 0.16f), p(-0.44f, h + 0.1f), p(-0.72f, h + 0.04f)
            )
            Fringe.SIDE -> (0..4).map { i ->
                val x = 0.72f - i * 0.36f
                // The swoop tilts with dir: for dir 1 the x 0.72 end sits at h + 0.135 and the x
                // -0.72 end at h - 0.095, while dir 0 leaves it level at h + 0.02.
                p(x, pm.dir * x * 0.16f + h + 0.02f) // diagonal swoop
            }
            Fringe.WISPY -> (0..6).map { i ->
                p(0.72f - i * 0.24f, h + if (i % 2 == 0) 0f else 0.075f)
            }
            Fringe.TEETH -> (0..6).map { i ->
                p(0.72f - i * 0.24f, h + if (i % 2 == 0) 0.1f else -0.01f)
            }
            Fringe.NONE -> listOf(
                p(0.66f, h + 0.05f), p(0.33f, h + 0.02f), p(0f, h),
                p(-0.33f, h + 0.02f), p(-0.66f, h + 0.05f)
            )
        }
    }

    /** Stroke details drawn over the cap fill: braid rows, parts, etc. */
    private fun capDetails(pm: HairParams): List<Path> {
        val out = ArrayList<Path>()
        val apex = -(pm.topH + 1.0f)
        // At most one kind of detail is produced, checked in this order: braid rows, the curtain
        // part, faint lines for a high bare hairline, then a side part; with none of these the
        // list is empty.
        if (pm.extra == Extra.BRAIDS) {
            // cornrows / braid rows down the cap
            var x = -0.6f
            // x steps through -0.6, -0.3, 0, 0.3 and 0.6; the 0.61 bound lets the last row survive
            // float rounding, giving five rows that narrow toward the crown through the 0.95 and
            // 0.88 factors.
            while (x <= 0.61f) {
                out.add(smoothLine(listOf(
                    p(x, pm.hairline + 0.03f),
                    p(x * 0.95f, (pm.hairline + apex) / 2f),
                    p(x * 0.88f, apex + 0.1f)
                )))
                x += 0.3f
            }
        } else if (pm.fringe == Fringe.CURTAINS) {
            // The part starts at hairline + 0.17, just above the h + 0.2 centre dip of the curtain
            // fringe.
            out.add(smoothLine(listOf( // center part down the scalp
                p(0f, pm.hairline + 0.17f), p(0f, (pm.hairline + apex) / 2f), p(0f, apex + 0.1f)
            )))
        } else if (pm.hairline <= -0.9f && pm.fringe == Fringe.NONE) {
            // high hairline without fringe: three faint lines
            out.add(smoothLine(listOf(p(-0.45f, pm.hairline + 0.02f), p(-0.3f, apex + 0.12f), p(-0.18f, apex + 0.03f))))
            out.add(smoothLine(listOf(p(0f, pm.hairline + 0.01f), p(0f, apex + 0.1f), p(0f, apex + 0.02f))))
            out.add(smoothLine(listOf(p(0.45f, pm.hairline + 0.02f), p(0.3f, apex + 0.12f), p(0.18f, apex + 0.03f))))
        } else if (pm.dir != 0) {
            // gentle side part line
            val s = pm.dir.toFloat()
            // The part sits on the dir side, moving inward from x 0.52 near the hairline to 0.38
            // near the crown.
            out.add(smoothLine(listOf(p(s * 0.52f, pm.hairline + 0.01f), p(s * 0.46f, (pm.hairline + apex) / 2f), p(s * 0.38f, apex + 0.13f))))
        }
        return out
    }

    private fun flowerAccent(pm: HairParams): Path? {
        // Without a flower the accent is null.
        if (!pm.flower) return null
        val path = Path()
        val cx = 0.8f
        val cy = -0.94f
        for (i in 0 until 5) {
            // Five petals sit 72 degrees apart, starting straight up at -pi/2, each 0.055 from the
            // centre (0.8, -0.94); all circles are clockwise, so their overlap fills as one
            // blossom under the default winding rule.
            val a = i * (2 * PI / 5) - PI / 2
            path.addCircle(cx + (cos(a) * 0.055).toFloat(), cy + (sin(a) * 0.055).toFloat(), 0.048f, Path.Direction.CW)
        }
        path.addCircle(cx, cy, 0.035f, Path.Direction.CW)
        return path
    }

    // ----------------------------------------------------------------------- hair

    fun hair(id: String): Shape {
        // An unknown id yields an empty, opaque Shape rather than null, unlike beard and mustache,
        // so callers need no null check here.
        val hair = TryOnCatalog.hairById(id) ?: return Shape(Path(), null, emptyList(), null, 0xFF)
        val pm = hair.params
        return when (pm.arch) {
            Arch.TOP -> topShape(pm)
            Arch.FRAME -> frameShape(pm)
            Arch.UPDO -> updoShape(pm)
            Arch.CLOUD -> cloudShape(pm)
        }
    }

    private fun topShape(pm: HairParams): Shape {
        // Outline order: the -x side anchor, the crown arc from -topW to +topW, the +x side
        // anchor, then the hairline back from +x to -x, closed into one loop.
        val points = ArrayList<PointF>()
        points.add(p(-pm.sideX, pm.sideY))
        points += topArc(pm)
        points.add(p(pm.sideX, pm.sideY))
        points += hairlineEdge(pm)
        val fill = smoothClosed(points)

        // Straight-across fringe adds a row of teeth under the bangs.
        if (pm.fringe == Fringe.STRAIGHT) {
            // Teeth hang from hairline + 0.01 down to hairline + 0.1 and are appended as separate
            // triangles to the same fill path.
            for (t in teeth(-0.6f, 0.6f, pm.hairline + 0.01f, pm.hairline + 0.1f, 6)) {
                fill.addPath(t)
            }
        }

        // With extraScale 1 the bun centre is 0.25 above the apex and its radius 0.29, so it dips
        // 0.04 into the crown; the path is returned only for BUN.
        val bun = Path()
        if (pm.extra == Extra.BUN) {
            // high top knot
            bun.addPath(circle(0f, -(pm.topH + 1.0f) - pm.extraScale * 0.25f, pm.extraScale * 0.29f))
        }
        return Shape(fill, null, capDetails(pm), flowerAccent(pm), pm.alpha,
            if (pm.extra == Extra.BUN) bun else null)
    }

    private fun frameShape(pm: HairParams): Shape {
        // Frame shapes: hair runs down both sides, with a window cut out for the face.
        val sideX = 1.0f + when (pm.tex) {
            Tex.CURLY -> 0.2f
            Tex.WAVY -> 0.13f
            else -> 0.12f
        }
        // A narrow crown is widened to 1.0 so the arc ends meet the side edges, which finish near
        // sideX - 0.14 at the temples.
        val top = if (pm.topW < 1.0f) pm.copy(topW = 1.0f) else pm
        // Slant splits the length between the two bottom corners; with len 0.9 and slant 0.2 the
        // -x corner ends at 0.8 and the +x corner at 1.0.
        val y0 = pm.len - pm.slant / 2f   // left bottom corner
        val y1 = pm.len + pm.slant / 2f   // right bottom corner

        val pts = ArrayList<PointF>()
        // left bottom corner
        pts.add(p(-sideX + 0.03f, y0))
        // The outline climbs the -x side, crosses the crown, comes down the +x side (reversed so
        // it travels downward), then follows the bottom back toward -x.
        pts += sideEdge(sideX, pm, -1, y0)
        pts += topArc(top)
        pts += sideEdge(sideX, pm, 1, y1).asReversed()
        // right bottom corner, then the bottom edge back toward the left
        pts.add(p(sideX - 0.03f, y1))
        // Only the four interior bottom samples are added since both corners are already listed; x
        // moves linearly from +x to -x, so at t 0.2 it is 0.6 * (sideX - 0.03), and y blends from
        // y1 to y0.
        for (i in 1 until 5) {
            val t = i / 5f
            val x = (sideX - 0.03f) - (sideX - 0.03f) * 2f * t
            var y = y1 + (y0 - y1) * t
            when (pm.tex) {
                Tex.CURLY -> y += 0.045f * abs(sin(PI * t * 5)).toFloat()
                Tex.WAVY -> y += 0.035f * sin(PI * t * 3).toFloat()
                else -> {}
            }
            pts.add(p(x, y))
        }
        val fill = smoothClosed(pts)
        // stroke is the same Path object as fill, the outer outline without the face window; the
        // window goes into a new path, so this one is not changed afterwards.
        val stroke = fill

        // Window cut out of the fill for the face; braids and dreads get a narrower one.
        val winX = if (pm.extra == Extra.BRAIDS || pm.extra == Extra.DREADS) 0.9f else 0.94f
        // winBot sits 0.06 above the higher bottom corner, so with corners at 0.8 and 1.0 the
        // window ends at 0.74.
        val winBot = min(y0, y1) - 0.06f
        val window = ArrayList<PointF>()
        window.add(p(-winX, 0.30f))
        window += windowArc(pm)
        window.add(p(winX, 0.30f))
        window.add(p(winX, winBot))
        window.add(p(-winX, winBot))
        val windowPath = smoothClosed(window)
        val fillWithWindow = Path().apply {
            // EVEN_ODD leaves areas covered by both outline and window unpainted, cutting the face
            // opening; a window part lying outside the outline would be painted.
            addPath(fill); addPath(windowPath); fillType = Path.FillType.EVEN_ODD
        }

        val details = ArrayList<Path>()
        when (pm.extra) {
            Extra.BRAIDS -> {
                // a plait down each side, with a second strand line
                for (side in listOf(-1, 1)) {
                    // With braids and a nonzero dir only the plait on that side is drawn; dir 0
                    // draws both.
                    if (pm.dir != 0 && side != pm.dir) continue
                    val s = side.toFloat()
                    details.add(smoothLine(listOf(
                        p(s * 1.02f, -0.3f), p(s * 1.06f, 0.3f), p(s * 1.02f, 0.8f),
                        p(s * 1.05f, pm.len - 0.12f)
                    )))
                    details.add(smoothLine(listOf(p(s * 1.1f, -0.1f), p(s * 0.99f, 0.35f), p(s * 1.1f, 0.75f))))
                }
            }
            Extra.DREADS -> {
                for (side in listOf(-1, 1)) {
                    val s = side.toFloat()
                    details.add(smoothLine(listOf(p(s * 0.99f, -0.35f), p(s * 1.03f, 0.3f), p(s * 1.0f, pm.len - 0.15f))))
                    details.add(smoothLine(listOf(p(s * 1.1f, -0.2f), p(s * 1.13f, 0.4f), p(s * 1.09f, pm.len - 0.3f))))
                    details.add(smoothLine(listOf(p(s * 0.9f, -0.45f), p(s * 0.93f, 0.1f), p(s * 0.91f, 0.6f))))
                }
            }
            else -> {
                // curly shapes show ringlets at the cheeks
                if (pm.tex == Tex.CURLY) {
                    details.add(smoothLine(listOf(p(-1.05f, 0.0f), p(-1.13f, 0.25f), p(-1.04f, 0.48f))))
                    details.add(smoothLine(listOf(p(1.05f, 0.0f), p(1.13f, 0.25f), p(1.04f, 0.48f))))
                }
                // curtain fringe shows a center part line
                if (pm.fringe == Fringe.CURTAINS) {
                    details.add(smoothLine(listOf(p(0f, -0.9f), p(0f, -0.99f))))
                }
            }
        }

        // The accent starts as the flower, a ponytail replaces it with its tie, and beads replace
        // whatever is set; extraFill is returned only for ponytail and bun.
        var accent: Path? = flowerAccent(pm)
        val extraFill = Path()
        var hasExtra = true
        when (pm.extra) {
            Extra.PONYTAIL -> {
                // A centred style with dir 0 puts the ponytail on the +x side.
                val s = if (pm.dir == 0) 1 else pm.dir
                extraFill.addPath(ponyLock(s, high = true, bottomY = pm.len * 0.55f))
                accent = circle(0.64f * s, -0.96f, 0.075f) // tie
            }
            Extra.BUN -> {
                extraFill.addPath(circle(0f, -(pm.topH + 1.0f) - pm.extraScale * 0.24f, pm.extraScale * 0.28f))
            }
            else -> hasExtra = false
        }
        if (pm.beads) {
            val beadPath = Path()
            for (side in listOf(-1, 1)) {
                // Beads follow the plait rule above, skipping the side without a plait.
                if (pm.extra == Extra.BRAIDS && pm.dir != 0 && side != pm.dir) continue
                val s = side.toFloat()
                // Two beads sit just inside the side edge, 0.1 and 0.26 above the hair length.
                beadPath.addCircle(s * (sideX - 0.04f), pm.len - 0.1f, 0.048f, Path.Direction.CW)
                beadPath.addCircle(s * (sideX - 0.02f), pm.len - 0.26f, 0.042f, Path.Direction.CW)
            }
            accent = beadPath // beads replace the accent
        }

        return Shape(fillWithWindow, stroke, details, accent, pm.alpha, if (hasExtra) extraFill else null)
    }

    /** One outer side edge from the bottom corner up to the temple. */
    private fun sideEdge(sideX: Float, pm: HairParams, side: Int, yStart: Float): List<PointF> {
        val out = ArrayList<PointF>()
        // Five samples run from yStart up to y -0.55 at the temple.
        val yEnd = -0.55f
        val n = 4
        for (i in 0..n) {
            val t = i / n.toFloat()
            val y = yStart + (yEnd - yStart) * t
            var x = side * (sideX - 0.14f * t) // taper slightly inward toward the top
            // Bumps are multiplied by side so they push outward on both sides: braids get seven
            // bumps of up to 0.055, dreads five of 0.075, and curly hair without either six of
            // 0.05.
            when (pm.extra) {
                Extra.BRAIDS -> x += side * 0.055f * abs(sin(PI * t * 7)).toFloat()
                Extra.DREADS -> x += side * 0.075f * abs(sin(PI * t * 5)).toFloat()
                else -> if (pm.tex == Tex.CURLY) x += side * 0.05f * abs(sin(PI * t * 6)).toFloat()
            }
            out.add(p(x, y))
        }
        return out
    }

    /** Elevation arc of the forehead window. */
    private fun windowArc(pm: HairParams): List<PointF> {
        val h = pm.hairline
        // Points run from -x to +x, matching frameShape, where (-winX, 0.30) comes before and
        // (winX, 0.30) after. Only the straight fringe follows the hairline; the side fringe tilts
        // with dir, so dir 1 raises the +x end to -0.94 and lowers the -x end to -0.66.
        return when (pm.fringe) {
            Fringe.STRAIGHT -> listOf(
                p(-0.8f, h - 0.02f), p(-0.4f, h), p(0f, h), p(0.4f, h), p(0.8f, h - 0.02f)
            )
            Fringe.CURTAINS -> listOf(
                p(-0.8f, -0.6f), p(-0.45f, -0.68f), p(0f, -0.94f), p(0.45f, -0.68f), p(0.8f, -0.6f)
            )
            Fringe.SIDE -> listOf(
                p(-0.82f, -0.8f + pm.dir * 0.14f), p(-0.45f, -0.84f + pm.dir * 0.07f),
                p(0f, -0.86f), p(0.45f, -0.84f - pm.dir * 0.07f), p(0.8f, -0.8f - pm.dir * 0.14f)
            )
            // A step of 0.2667 spreads seven samples from -0.8 to about 0.8.
            Fringe.WISPY -> (0..6).map { i -> p(-0.8f + i * 0.2667f, -0.82f + if (i % 2 == 0) 0f else 0.07f) }
            Fringe.TEETH -> (0..6).map { i -> p(-0.8f + i * 0.2667f, -0.8f + if (i % 2 == 0) 0.09f else 0f) }
            Fringe.NONE -> listOf(
                p(-0.8f, -0.7f), p(-0.45f, -0.82f), p(0f, -0.86f), p(0.45f, -0.82f), p(0.8f, -0.7f)
            )
        }
    }

    private fun updoShape(pm: HairParams): Shape {
        // Capped base with a ponytail, bun, pigtails or braids.
        val topPm = pm.copy(
            hairline = max(pm.hairline, -0.9f),
            fringe = if (pm.extra == Extra.BRAIDS) Fringe.NONE else pm.fringe,
            sideY = if (pm.extra == Extra.PIGTAILS) -0.1f else pm.sideY
        )
        // The base cap comes from topShape with the hairline kept no higher than -0.9, a bare
        // fringe for braids and side anchors at y -0.1 for pigtails; extra is kept, so topShape
        // still builds its own bun and cornrows.
        val base = topShape(topPm)
        val apex = -(pm.topH + 1.0f)
        var accent = base.accent
        val extraFill = Path() // extra volume kept apart from the main fill
        // Details start from the cap's lines, so braids keep the cornrows and the cases below only
        // add to them.
        val details = base.details.toMutableList()

        when (pm.extra) {
            Extra.BUN -> {
                // This bun is slightly larger than topShape's, radius 0.30 instead of 0.29 times
                // extraScale, with a short arc drawn across its top.
                extraFill.addPath(circle(0f, apex - pm.extraScale * 0.25f, pm.extraScale * 0.30f))
                details.add(smoothLine(listOf(p(-0.15f * pm.extraScale, apex - 0.28f * pm.extraScale),
                    p(0f, apex - 0.38f * pm.extraScale), p(0.15f * pm.extraScale, apex - 0.27f * pm.extraScale))))
            }
            Extra.PONYTAIL -> {
                // gather at one side, fall down the back
                val s = if (pm.dir == 0) 1 else pm.dir
                // ponyLow picks the lower gathered lock and a tie at (0.94, -0.33), otherwise the
                // high lock and a tie at (0.62, -0.95), both mirrored by s.
                extraFill.addPath(ponyLock(s, high = !pm.ponyLow, bottomY = 0.88f))
                accent = circle(s * (if (pm.ponyLow) 0.94f else 0.62f),
                    if (pm.ponyLow) -0.33f else -0.95f, 0.075f) // tie, set a little off-center
                // Above extraScale 1.05 two small circles are added down the tail; accent is a new
                // path here, so base.accent is not changed.
                if (pm.extraScale > 1.05f) {
                    accent.addCircle(s * 1.0f, -0.05f, 0.05f, Path.Direction.CW)
                    accent.addCircle(s * 0.97f, 0.4f, 0.05f, Path.Direction.CW)
                }
            }
            Extra.BUNS2 -> {
                // Twin buns sit at x -0.6 and 0.6, 0.06 above the apex, each with radius 0.23
                // times extraScale.
                extraFill.addPath(circle(-0.6f, apex - 0.06f, pm.extraScale * 0.23f))
                extraFill.addPath(circle(0.6f, apex - 0.06f, pm.extraScale * 0.23f))
                if (pm.tex == Tex.CURLY) {
                    details.add(smoothLine(listOf(p(-0.68f, apex - 0.1f), p(-0.58f, apex - 0.2f))))
                    details.add(smoothLine(listOf(p(0.68f, apex - 0.1f), p(0.58f, apex - 0.2f))))
                }
            }
            Extra.PIGTAILS -> {
                // Pigtails use both low locks regardless of dir, with ties at y -0.3 near the top
                // of each lock and optional beads at y 0.3.
                extraFill.addPath(ponyLock(-1, high = false, bottomY = 0.78f))
                extraFill.addPath(ponyLock(1, high = false, bottomY = 0.78f))
                accent = Path().apply { // hair ties
                    addCircle(-0.93f, -0.3f, 0.07f, Path.Direction.CW)
                    addCircle(0.93f, -0.3f, 0.07f, Path.Direction.CW)
                    if (pm.beads) {
                        addCircle(-0.99f, 0.3f, 0.05f, Path.Direction.CW)
                        addCircle(0.99f, 0.3f, 0.05f, Path.Direction.CW)
                    }
                }
            }
            Extra.BRAIDS -> {
                // two braid lines across the front of the cap
                details.add(smoothLine(listOf(p(-0.72f, -0.7f), p(-0.35f, -0.84f), p(0f, -0.88f), p(0.35f, -0.84f), p(0.72f, -0.7f))))
                details.add(smoothLine(listOf(p(-0.7f, -0.62f), p(-0.33f, -0.76f), p(0f, -0.8f), p(0.33f, -0.76f), p(0.7f, -0.62f))))
            }
            else -> {}
        }

        // base.extraFill is set only when extra is BUN, and that case always fills extraFill, so this
        // fallback only applies when no extra volume was drawn.
        return Shape(base.fill, null, details, accent, pm.alpha, if (extraFill.isEmpty) base.extraFill else extraFill)
    }

    /** Hair hanging down at one side. */
    private fun ponyLock(side: Int, high: Boolean, bottomY: Float): Path {
        val s = side.toFloat()
        // side mirrors every x; the high lock starts beside the tie near the apex and traces the
        // outer edge down to bottomY and the inner edge back up.
        val pts = if (high) {
            // tight blob along the skull, down the back
            listOf(
                p(0.52f * s, -0.96f),   // at the apex, next to the tie
                p(0.88f * s, -0.9f),    // fat top of the blob
                p(1.04f * s, -0.55f),
                p(1.07f * s, -0.05f),   // widest point
                p(1.0f * s, 0.45f),
                p(0.9f * s, bottomY),   // tail tip
                p(0.81f * s, 0.5f),     // flatten inside edge
                p(0.8f * s, -0.02f),
                p(0.73f * s, -0.55f),
                p(0.58f * s, -0.84f)
            )
        } else {
            // gathered bunch lower at the side
            listOf(
                p(0.84f * s, -0.34f), p(1.06f * s, -0.3f), p(1.1f * s, 0.1f),
                p(1.05f * s, 0.5f), p(0.96f * s, bottomY), p(0.88f * s, 0.45f),
                p(0.87f * s, 0.02f), p(0.82f * s, -0.22f)
            )
        }
        // Points act as controls, so the tip stays above bottomY; for the high lock with bottomY
        // 0.88 the curve between its neighbours reaches only about 0.78.
        return smoothClosed(pts)
    }

    private fun cloudShape(pm: HairParams): Shape {
        // Cloud shape: a broad, wobbly dome.
        val w = pm.topW * 1.02f + 0.08f
        // crown sets how far the dome rises above its base at y -0.18, so with topH 0.3 it rises
        // toward -1.2.
        val crown = pm.topH + 0.72f
        val bump = if (pm.tex == Tex.CURLY) 0.075f else 0.04f
        val pts = ArrayList<PointF>()
        pts.add(p(-w * 0.99f, pm.sideY))
        // Fourteen samples sweep the angle from pi to 0, so x runs from -w to +w; the wobble
        // scales both terms by 1 plus up to bump, over ten half-waves.
        for (i in 0..13) {
            val t = i / 13f
            val a = PI * (1f - t) // sweeps from one side over the crown to the other
            val wobble = 1f + bump * sin(PI * t * 10).toFloat()
            pts.add(p((cos(a) * w * wobble).toFloat(), -0.18f - (sin(a) * crown * wobble).toFloat()))
        }
        pts.add(p(w * 0.99f, pm.sideY))
        // hairline along the forehead
        pts += hairlineEdge(pm.copy(hairline = max(pm.hairline, -0.8f), fringe = Fringe.NONE))
        val fill = smoothClosed(pts)
        return Shape(fill, null, emptyList(), flowerAccent(pm), pm.alpha)
    }

    // --------------------------------------------------------------------- beard

    fun beard(id: String): Shape? {
        // The id none returns null before any lookup, as does an id the catalog does not know.
        if (id == "none") return null
        val beard = TryOnCatalog.beardById(id) ?: return null
        val bp = beard.params
        return when (bp.kind) {
            // FULL and CHIN share one builder and differ only through their parameters.
            BeardKind.FULL, BeardKind.CHIN -> fullBeard(bp)
            BeardKind.GOATEE -> goatee(bp)
            BeardKind.STRAP -> chinStrap(bp)
            BeardKind.MUTTON -> mutton(bp)
        }
    }

    /** Bottom edge of the beard, from one side to the other. */
    private fun bottomEdgePoints(bp: BeardParams): List<PointF> {
        val out = ArrayList<PointF>()
        // Points run from -bottomW to +bottomW; the ends sit 0.16 above bottomY and the 62 percent
        // points are lifted by 0.02 plus point * 0.05.
        out.add(p(-bp.bottomW, bp.bottomY - 0.16f))
        out.add(p(-bp.bottomW * 0.62f, bp.bottomY - 0.02f - bp.point * 0.05f))
        // A fork takes precedence over a point: its centre rises to bottomY - 0.1 between two
        // lobes at bottomY + 0.02, leaving a notch.
        if (bp.fork) {
            out.add(p(-0.11f, bp.bottomY + 0.02f))
            out.add(p(0f, bp.bottomY - 0.1f))
            out.add(p(0.11f, bp.bottomY + 0.02f))
        } else if (bp.point > 0.3f) {
            // A pointed beard drops its centre by 0.12 * point; with bottomY 1.2 and point 0.8 the
            // control sits at 1.296.
            out.add(p(0f, bp.bottomY + 0.12f * bp.point))
        } else {
            // A square beard keeps the centre level with bottomY; otherwise it sits 0.015 lower.
            out.add(p(0f, bp.bottomY + if (bp.square > 0.5f) 0f else 0.015f))
        }
        out.add(p(bp.bottomW * 0.62f, bp.bottomY - 0.02f - bp.point * 0.05f))
        out.add(p(bp.bottomW, bp.bottomY - 0.16f))
        return out
    }

    private fun fullBeard(bp: BeardParams): Shape {
        val pts = ArrayList<PointF>()
        // The ring goes down the -x side, along the bottom, up the +x side, then across the cheeks
        // from +x to -x, where the centre at cheekY + 0.07 is the lowest point of the upper rim.
        pts.add(p(-bp.sideW, bp.sideY))
        pts.add(p(-bp.sideW - 0.02f, 0.45f))
        pts += bottomEdgePoints(bp)
        pts.add(p(bp.sideW + 0.02f, 0.45f))
        pts.add(p(bp.sideW, bp.sideY))
        // upper rim along the cheeks
        pts.add(p(0.55f, bp.cheekY))
        pts.add(p(0.27f, bp.cheekY + 0.05f))
        pts.add(p(0f, bp.cheekY + 0.07f))
        pts.add(p(-0.27f, bp.cheekY + 0.05f))
        pts.add(p(-0.55f, bp.cheekY))
        val fill = smoothClosed(pts)

        val details = ArrayList<Path>()
        // center line for long pointed beards
        if (bp.point > 0.55f && bp.bottomY > 1.3f) {
            details.add(smoothLine(listOf(p(0f, 0.75f), p(0.02f, 1.05f), p(0f, bp.bottomY - 0.12f))))
        }

        val stroke = fill
        // mouth: carve an opening when the cheek line sits high
        var fillPath = fill
        // A cheekY below 0.46 cuts an oval hole spanning x -0.2 to 0.2 and y 0.465 to 0.635 with
        // EVEN_ODD; otherwise fill and stroke stay the same path.
        if (bp.cheekY < 0.46f) {
            fillPath = Path().apply {
                addPath(fill)
                addOval(RectF(-0.2f, 0.465f, 0.2f, 0.635f), Path.Direction.CW)
                fillType = Path.FillType.EVEN_ODD
            }
        }
        return Shape(fillPath, stroke, details, null, bp.alpha)
    }

    private fun goatee(bp: BeardParams): Shape {
        // chin patch with a notch for the mouth
        val path = Path()
        // The outline closes through three notch points whose y of 0.635 to 0.66 lies below the
        // top corners at 0.58, so the top edge dips in the middle.
        val outer = listOf(
            p(-bp.bottomW, 0.58f), p(-bp.bottomW - 0.03f, 0.8f),
            p(-bp.bottomW * 0.6f, bp.bottomY - 0.05f),
            p(0f, bp.bottomY + bp.point * 0.08f),
            p(bp.bottomW * 0.6f, bp.bottomY - 0.05f),
            p(bp.bottomW + 0.03f, 0.8f), p(bp.bottomW, 0.58f),
            // mouth notch
            p(0.14f, 0.66f), p(0f, 0.635f), p(-0.14f, 0.66f)
        )
        path.addPath(smoothClosed(outer))
        // small accent mustache band
        if (bp.withStache) path.addPath(stacheBandPath(0.33f, 0.052f, 0f, 0f, 0f))
        // The band is another subpath of the same path, and fill and stroke are one object, so the
        // outline traces the band too.
        return Shape(path, path, emptyList(), null, bp.alpha)
    }

    private fun chinStrap(bp: BeardParams): Shape {
        // hair outline following the jaw only, leaving side cheeks bare
        val outer = listOf(
            p(-bp.sideW, 0.02f), p(-bp.sideW - 0.02f, 0.45f), p(-0.82f, 0.82f),
            p(-0.45f, 1.0f), p(0f, 1.04f), p(0.45f, 1.0f), p(0.82f, 0.82f),
            p(bp.sideW + 0.02f, 0.45f), p(bp.sideW, 0.02f),
            p(0.55f, 0.16f), p(0f, 0.19f), p(-0.55f, 0.16f)
        )
        val fill = smoothClosed(outer)
        // Each inner point shrinks x by 0.93; points below y 0.3 move up by 1.9 * strapW and the
        // rest down by 0.9 * strapW, so with strapW 0.1 the chin point goes from 1.04 to 0.85 and
        // the top centre from 0.19 to 0.28.
        val inner = outer.map { pt ->
            val exp = bp.strapW * (if (pt.y > 0.3f) 1.9f else -0.9f)
            p(pt.x * 0.93f, pt.y - exp)
        }
        val hole = smoothClosed(inner)
        // EVEN_ODD paints only the strap between the outer and inner outlines, and fill alone
        // serves as stroke.
        val path = Path().apply { addPath(fill); addPath(hole); fillType = Path.FillType.EVEN_ODD }
        if (bp.withStache) {
            // As a third EVEN_ODD subpath, the band is painted where it falls inside the hole and
            // cleared where it overlaps the strap.
            path.addPath(stacheBandPath(0.33f, 0.048f, 0f, 0f, 0f))
            path.fillType = Path.FillType.EVEN_ODD
            return Shape(path, fill, emptyList(), null, bp.alpha)
        }
        return Shape(path, fill, emptyList(), null, bp.alpha)
    }

    private fun mutton(bp: BeardParams): Shape {
        // two side flaps along the jaw
        val path = Path()
        for (side in listOf(-1, 1)) {
            // Two mirrored flaps of eight points each run from near y 0 at the temple down to a
            // tip controlled by bottomY and back up the inner edge.
            val s = side.toFloat()
            path.addPath(smoothClosed(listOf(
                p(0.84f * s, -0.04f), p(1.03f * s, 0.02f), p(1.07f * s, 0.36f),
                p(0.99f * s, 0.64f), p(0.82f * s, bp.bottomY), p(0.7f * s, 0.6f),
                p(0.72f * s, 0.28f), p(0.77f * s, 0.02f)
            )))
        }
        if (bp.withStache) path.addPath(stacheBandPath(0.34f, 0.055f, 0f, 0f, 0f))
        return Shape(path, path, emptyList(), null, bp.alpha)
    }

    // ------------------------------------------------------------------ mustache

    fun mustache(id: String): Shape? {
        // As with beards, none and unknown ids return null.
        if (id == "none") return null
        val stache = TryOnCatalog.stacheById(id) ?: return null
        val sp = stache.params
        val path = Path()
        when (sp.kind) {
            // BAND and PARTED build the same band; parting comes only from gap, which
            // stacheBandPath notches when above 0.01.
            StacheKind.BAND, StacheKind.PARTED ->
                path.addPath(stacheBandPath(sp.halfW, sp.thick, sp.drop, sp.gap, sp.taper, sp.sag))
            StacheKind.DROPS -> {
                // From thickness 0.06 up, the ends drop by 0.8 * drop and the middle sags by 0.55
                // * drop.
                if (sp.thick >= 0.06f) {
                    // filled drooping band
                    path.addPath(stacheBandPath(sp.halfW, sp.thick, sp.drop * 0.8f, 0f, 0f, sp.drop * 0.55f))
                } else {
                    // one drop per side, tapering down
                    for (s in listOf(-1, 1)) {
                        val sx = s.toFloat()
                        // Each drop starts beside the centre gap, 1.6 * thick above the 0.462 lip
                        // line, widens toward halfW and hangs to 0.462 + drop before returning
                        // near the gap.
                        path.addPath(smoothClosed(listOf(
                            p((sp.gap + 0.03f) * sx, 0.462f - sp.thick * 1.6f),
                            p((sp.gap + 0.105f) * sx, 0.462f - sp.thick * 1.6f),
                            p(sp.halfW * 0.92f * sx, 0.462f + sp.drop * 0.55f),
                            p(sp.halfW * 0.88f * sx, 0.462f + sp.drop),
                            p(sp.halfW * 0.7f * sx, 0.462f + sp.drop),
                            p((sp.gap + 0.055f) * sx, 0.462f - sp.thick * 0.6f)
                        )))
                    }
                }
            }
            StacheKind.HANDLEBAR -> {
                // The handlebar band is thinner, 0.85 * thick, with no drop or taper, and gets a
                // curl end on each side.
                path.addPath(stacheBandPath(sp.halfW, sp.thick * 0.85f, 0f, sp.gap, 0f))
                for (s in listOf(-1, 1)) path.addPath(handlebarEnd(s, sp))
            }
            StacheKind.HORSESHOE -> {
                path.addPath(stacheBandPath(sp.halfW, sp.thick, 0f, sp.gap, 0f))
                // downward ends on each side
                val inner = sp.halfW * 0.62f
                // Each bar is centred at 0.62 * halfW and runs from 0.44 down to 0.462 + drop.
                for (s in listOf(-1, 1)) {
                    val sx = s.toFloat()
                    path.addPath(smoothClosed(listOf(
                        p((inner - 0.05f) * sx, 0.44f), p((inner + 0.05f) * sx, 0.44f),
                        p((inner + 0.042f) * sx, sp.drop + 0.462f),
                        p(inner * sx, 0.462f + sp.drop + 0.035f),
                        p((inner - 0.055f) * sx, sp.drop + 0.462f)
                    )))
                }
            }
            StacheKind.PATCH -> {} // soul patch handled below
        }
        // The pad is added for any kind with soulPatch and is the only geometry for PATCH.
        if (sp.soulPatch || sp.kind == StacheKind.PATCH) {
            // small oval pad below the lip
            path.addOval(RectF(-0.085f, 0.585f, 0.085f, 0.665f), Path.Direction.CW)
        }
        // An empty path yields null; otherwise fill and stroke share the one path.
        if (path.isEmpty) return null
        return Shape(path, path, emptyList(), null, sp.alpha)
    }

    /**
     * Mustache body: a closed band whose top edge is straight-ish under the nose
     * and whose bottom edge gets a center notch when gapped.
     */
    private fun stacheBandPath(
        halfW: Float, thick: Float, drop: Float, gap: Float, taper: Float, sag: Float = 0f
    ): Path {
        // Heights hang from the 0.462 lip line: the top is 1.5 * thick above it, so thick 0.05
        // gives 0.387, and the outer top corners sit 0.35 * thick lower at 0.4045.
        val top = 0.462f - thick * 1.5f
        val bottomMid = 0.474f + sag
        // sag lowers the whole bottom, while drop lowers only the outer corners, with the points
        // at 45 percent of the width taking 40 percent of it.
        val bottomOuter = bottomMid + drop
        // taper narrows only the bottom corners; taper 1 puts them at 0.65 * halfW while the top
        // still spans halfW.
        val outerX = halfW * (1f - taper * 0.35f)
        val pts = ArrayList<PointF>()
        // Points go along the top from -x to +x, then back along the bottom from +x to -x.
        pts.add(p(-halfW, top + thick * 0.35f))
        pts.add(p(-halfW * 0.5f, top))
        pts.add(p(0f, top - 0.008f))
        pts.add(p(halfW * 0.5f, top))
        pts.add(p(halfW, top + thick * 0.35f))
        pts.add(p(outerX, bottomOuter))
        pts.add(p(outerX * 0.45f, bottomMid + drop * 0.4f))
        // A gap above 0.01 replaces the single centre point with three, raising the middle 0.032
        // above bottomMid to form the parting notch.
        if (gap > 0.01f) {
            pts.add(p(gap, bottomMid - 0.012f))
            pts.add(p(0f, bottomMid - 0.032f))
            pts.add(p(-gap, bottomMid - 0.012f))
        } else {
            pts.add(p(0f, bottomMid))
        }
        pts.add(p(-outerX * 0.45f, bottomMid + drop * 0.4f))
        pts.add(p(-outerX, bottomOuter))
        return smoothClosed(pts)
    }

    private fun handlebarEnd(s: Int, sp: StacheParams): Path {
        val sx = s.toFloat()
        // Each end is an ellipse centred 0.045 beyond the band tip and raised by 0.75 * thick plus
        // 0.085 * curl; curl also grows the radii r and r2 from 0.052 and 0.042.
        val cx = sx * (sp.halfW + 0.045f)
        val cy = 0.462f - sp.thick * 0.75f - sp.curl * 0.085f
        val r = 0.052f + sp.curl * 0.028f
        val r2 = 0.042f + sp.curl * 0.02f
        val pts = ArrayList<PointF>()
        // Nine samples 40 degrees apart feed smoothClosed, whose curve passes through chord
        // midpoints at cos(20 degrees), about 0.94, of each radius, so the drawn loop is slightly
        // smaller than r and r2.
        for (i in 0 until 9) {
            val a = (i / 9f) * PI * 2
            pts.add(p(cx + (cos(a) * r).toFloat(), cy + (sin(a) * r2).toFloat()))
        }
        return smoothClosed(pts)
    }
}
