package com.dravozo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.util.concurrent.Executors

/**
 * Renders hair / beard / mustache styles as flat-coloured icons so the tab grids can show a
 * real preview of each style instead of a bare colour swatch.
 *
 * Each style is composed onto a flat face template (head, ears, brows, eyes, nose, mouth and
 * a shirt block) using the parametric shapes from [HairGeometry].
 *
 * Plain Canvas + Bitmap only. The face template is cached per base (male/female) and each
 * cell's finished bitmap is memoised in an LRU cache; rendering runs on a small background pool.
 */
object StylePreview {

    /** The two face bases available. */
    enum class Base { MALE, FEMALE }

    enum class Kind { HAIR, BEARD, MUSTACHE }

    /**
     * Icon size in pixels (4:5). One ARGB_8888 icon is 240*300*4 = 288,000 bytes, about 281 KB.
     */
    private const val W = 240
    private const val H = 300

    // ---- Face-template viewport, in face units ----
    private const val VP_L = -1.38f
    /**
     * Viewport in face units. The head oval spans -1..1, so the extra room above is for hair and
     * the room below is for neck and shirt.
     */
    private const val VP_T = -1.70f
    private const val VP_B = 1.85f
    private const val VP_R = 1.38f

    // ---- Body/skin palette ----
    private const val BG = -1053959          // 0xFFEFEAF9, background
    private const val SKIN = -1265017        // 0xFFECB287
    private const val SKIN_SHADE = -2251663  // 0xFFDDA471, neck shade
    private const val SHIRT = -7633748       // 0xFF8B84AC, flat shirt block
    private const val ACCENT = -41846        // 0xFFFF5C8A

    private val HAIR_COLOR = TryOnCatalog.COLOURS[0].color
    /**
     * Built with Color.rgb, so the dark shade is always fully opaque.
     */
    private val HAIR_DARK = darken(HAIR_COLOR)

    /** Bounded LRU of finished bitmaps, sized in KB (a tenth of the heap, capped). */
    private val cache = object : LruCache<String, Bitmap>(
        minOf((Runtime.getRuntime().maxMemory() / 1024 / 10).toInt(), 24_000)
    ) {
        // Measured in KB to match the KB max size. At the 24,000 KB cap, about 85 icons fit.
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
    }
    /**
     * Daemon threads, so the pool never keeps the process alive. Extra jobs queue while all three
     * are busy.
     */
    private val pool = Executors.newFixedThreadPool(3) { r ->
        Thread(r, "style-preview").apply { isDaemon = true }
    }
    private val main = Handler(Looper.getMainLooper())

    private val templateLock = Any()
    private val templates = HashMap<Base, Bitmap>()
    private val baseFaces = HashMap<Base, Bitmap>()

    /** The face base a hair/beard/mustache group should be previewed against. */
    fun baseFor(group: TryOnCatalog.Group): Base = when (group) {
        TryOnCatalog.Group.MEN, TryOnCatalog.Group.TEEN_BOYS,
        TryOnCatalog.Group.KIDS_BOYS -> Base.MALE
        TryOnCatalog.Group.WOMEN, TryOnCatalog.Group.TEEN_GIRLS,
        TryOnCatalog.Group.KIDS_GIRLS -> Base.FEMALE
    }

    /**
     * Bind [view] to show the [kind] style [id] previewed on [base]: paints the face template
     * synchronously, then swaps in the composite once rendered. Tag-keyed so a
     * recycled view never shows a stale image after it has been rebound.
     */
    fun bind(view: ImageView, kind: Kind, id: String, base: Base) {
        val key = "$kind|$id|$base"
        // Tag is set before the cache check, so any render still in flight for an older key sees a
        // different tag and is dropped.
        view.tag = key
        cache.get(key)?.let { view.setImageBitmap(it); return }
        // The first call for a base builds its template on the calling thread.
        view.setImageBitmap(template(base))
        pool.execute {
            val out = render(kind, id, base)
            // Cached even if the view was rebound meanwhile, so the next bind for this key hits.
            // Two binds racing on one key both render, and the later put wins.
            cache.put(key, out)
            main.post { if (view.tag == key) view.setImageBitmap(out) }
        }
    }

    private fun render(kind: Kind, id: String, base: Base): Bitmap {
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawBitmap(template(base), 0f, 0f, null)
        val shape = when (kind) {
            Kind.HAIR -> HairGeometry.hair(id)
            Kind.BEARD -> HairGeometry.beard(id)
            Kind.MUSTACHE -> HairGeometry.mustache(id)
        } ?: return bmp
        // Same viewport->pixel mapping as the template (aspect-fit, centred), applied to the
        // style shape.
        val vw = VP_R - VP_L
        val vh = VP_B - VP_T
        // vw = 2.76, vh = 3.55, so scale = min(86.96, 84.51) = 84.51. offX = 120 and offY ≈ 143.7,
        // which puts the face origin at (120, 143.7).
        val scale = minOf(W / vw, H / vh)
        val offX = (W - vw * scale) / 2f - VP_L * scale
        val offY = (H - vh * scale) / 2f - VP_T * scale
        val m = Matrix().apply {
            setScale(scale, scale)
            postTranslate(offX, offY)
        }
        // Scaled stroke weight so strokes keep their look at the small icon size.
        drawShape(canvas, shape, m, strokeW = scale * 2f * 0.016f)
        return bmp
    }

    /**
     * The face for [base] at 1024x1280, wearing a default hairstyle ("m04" for male,
     * "w01" for female). Cached per base.
     */
    fun baseFace(base: Base): Bitmap {
        // Built outside the lock, so concurrent callers may each build one. The last store wins,
        // and both are complete faces.
        synchronized(baseFaces) { baseFaces[base]?.let { return it } }
        val w = 1024
        val h = 1280
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(BG)
        // 1024/2.76 ≈ 371.0 and 1280/3.55 ≈ 360.6, so height limits the scale to about 360.6.
        val scale = minOf(w / (VP_R - VP_L), h / (VP_B - VP_T))
        val offX = (w - (VP_R - VP_L) * scale) / 2f - VP_L * scale
        val offY = (h - (VP_B - VP_T) * scale) / 2f - VP_T * scale
        canvas.save()
        canvas.translate(offX, offY)
        canvas.scale(scale, scale)
        drawTemplate(canvas, base)
        // Restored before the hair is drawn, because the cap matrix already maps to pixels and the
        // canvas must not scale it again.
        canvas.restore()
        val hairId = if (base == Base.MALE) "m04" else "w01"
        val cap = Matrix()
        cap.setScale(scale, scale)
        cap.postTranslate(offX, offY)
        drawShape(canvas, HairGeometry.hair(hairId), cap, strokeW = scale * 2f * 0.016f)
        synchronized(baseFaces) { baseFaces[base] = bmp }
        return bmp
    }

    private fun darken(c: Int) = Color.rgb(
        darkenChannel(Color.red(c)), darkenChannel(Color.green(c)), darkenChannel(Color.blue(c))
    )

    /**
     * Keeps 62% of each channel, e.g. 200 -> 124.
     */
    private fun darkenChannel(channel: Int) = (channel * 0.62f).toInt().coerceIn(0, 255)

    // ---- shape drawing: fill + stroke + detail notches + accent ----
    private fun drawShape(
        canvas: Canvas,
        shape: HairGeometry.Shape,
        m: Matrix,
        strokeW: Float,
    ) {
        // One scratch path is reused for every part, and each transform overwrites it.
        val tmp = Path()
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        val notch = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

        fill.color = HAIR_COLOR
        // Alpha comes after color because setting the color also resets alpha.
        fill.alpha = shape.alpha
        shape.extraFill?.let { it.transform(m, tmp); canvas.drawPath(tmp, fill) }
        shape.fill.transform(m, tmp)
        // tmp last held extraFill, so it takes the fill's own fill rule before drawing.
        tmp.fillType = shape.fill.fillType
        canvas.drawPath(tmp, fill)

        shape.stroke?.let {
            it.transform(m, tmp)
            stroke.color = HAIR_DARK
            // 110/255, about 43% opacity.
            stroke.alpha = 110
            stroke.strokeWidth = strokeW
            canvas.drawPath(tmp, stroke)
        }
        if (shape.details.isNotEmpty()) {
            notch.color = HAIR_DARK
            notch.alpha = 150
            // Notches are 65% of the outline weight, at 150/255 (about 59%) opacity.
            notch.strokeWidth = strokeW * 0.65f
            for (d in shape.details) {
                d.transform(m, tmp)
                canvas.drawPath(tmp, notch)
            }
        }
        // Accent is drawn last so it sits on top of fill, outline and notches.
        shape.accent?.let {
            it.transform(m, tmp)
            accentPaint.color = ACCENT
            canvas.drawPath(tmp, accentPaint)
        }
    }

    // ---- face template (drawn in viewport units, returned as the cached base bitmap) ----
    private fun template(base: Base): Bitmap {
        // Same unlocked check-then-build as baseFace; a duplicate build is possible and harmless.
        synchronized(templateLock) { templates[base]?.let { return it } }
        val bmp = buildTemplate(base)
        synchronized(templateLock) { templates[base] = bmp }
        return bmp
    }

    private fun buildTemplate(base: Base): Bitmap {
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(BG)
        val vw = VP_R - VP_L
        val vh = VP_B - VP_T
        val scale = minOf(W / vw, H / vh)
        // Translate then scale: points are scaled first, then shifted, matching setScale +
        // postTranslate in render.
        canvas.translate((W - vw * scale) / 2f - VP_L * scale, (H - vh * scale) / 2f - VP_T * scale)
        canvas.scale(scale, scale)
        drawTemplate(canvas, base)
        return bmp
    }

    /** Face + body, in viewport units. */
    private fun drawTemplate(canvas: Canvas, base: Base) {
        val male = base == Base.MALE
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        fill.color = SHIRT
        val body = Path().apply {
            moveTo(-1.34f, VP_B)
            lineTo(-1.05f, 1.30f)
            quadTo(-0.55f, 1.15f, 0f, 1.17f)
            quadTo(0.55f, 1.15f, 1.05f, 1.30f)
            lineTo(1.34f, VP_B)
            close()
        }
        canvas.drawPath(body, fill)
        fill.color = SKIN_SHADE
        // Neck is drawn before the head, so the head oval (down to y = 1) covers its top.
        canvas.drawRect(-0.30f, 0.66f, 0.30f, 1.32f, fill)

        // Chin shadow, ears, head. Expression lives in brows/eyes/mouth, not cheek art.
        fill.color = 0x4DB57E4A
        canvas.drawOval(RectF(-0.30f, 0.78f, 0.30f, 1.10f), fill)
        fill.color = SKIN
        // Ears are centred on the head edge (x = ±1) and drawn first, so the head hides their
        // inner half.
        for (s in listOf(-1f, 1f)) canvas.drawOval(RectF(s - 0.115f, -0.17f, s + 0.115f, 0.25f), fill)
        val faceRect = RectF(-1f, -1f, 1f, 1f)
        fill.color = SKIN
        canvas.drawOval(faceRect, fill)

        if (male) {
            // Canvas angles run clockwise from +x, so 32°..148° is an arc across the lower face.
            val shine = Path().apply { addArc(RectF(-0.84f, -0.84f, 0.84f, 0.84f), 32f, 116f) }
            stroke.color = 0x2EB57E4A
            stroke.strokeWidth = 0.10f
            canvas.drawPath(shine, stroke)
        }

        stroke.color = if (male) 0xD7503A26.toInt() else 0xC85D4330.toInt()
        stroke.strokeWidth = if (male) 0.052f else 0.030f
        for (s in listOf(-1f, 1f)) {
            val b = Path().apply {
                moveTo(s * 0.16f, -0.298f)
                if (male) quadTo(s * 0.36f, -0.332f, s * 0.56f, -0.278f)
                else quadTo(s * 0.37f, -0.356f, s * 0.55f, -0.312f)
            }
            canvas.drawPath(b, stroke)
        }
        for (s in listOf(-1f, 1f)) {
            val cxp = s * 0.36f
            fill.color = 0xFFFBF8F3.toInt()
            canvas.drawOval(RectF(cxp - 0.135f, -0.16f, cxp + 0.135f, -0.04f), fill)
            fill.color = 0xFF6B4A2F.toInt()
            canvas.drawCircle(cxp, -0.098f, 0.047f, fill)
            fill.color = 0xFF241708.toInt()
            canvas.drawCircle(cxp, -0.098f, 0.020f, fill)
            fill.color = 0xFFFFFFFF.toInt()
            canvas.drawCircle(cxp - 0.014f, -0.112f, 0.011f, fill)
            stroke.color = 0xFF8A6A4E.toInt()
            stroke.strokeWidth = 0.022f
            val lid = Path().apply {
                moveTo(cxp - 0.135f, -0.10f)
                quadTo(cxp, -0.188f, cxp + 0.135f, -0.10f)
            }
            canvas.drawPath(lid, stroke)
            if (!male) {
                stroke.color = 0xFF5A4030.toInt()
                stroke.strokeWidth = 0.016f
                // Three lashes per eye, stepping outward and upward from the outer corner.
                for (i in 0..2) {
                    val x = s * (0.455f + i * 0.016f)
                    val y = -0.128f - i * 0.020f
                    canvas.drawLine(x, y, x + s * 0.030f, y - 0.026f, stroke)
                }
            }
        }
        stroke.color = 0x96C98A58.toInt()
        stroke.strokeWidth = 0.024f
        val nb = Path().apply {
            moveTo(0.012f, -0.030f)
            quadTo(0.046f, 0.140f, 0.028f, 0.270f)
            // moveTo starts a separate nostril curve, so it does not join the bridge line.
            moveTo(-0.095f, 0.295f)
            quadTo(0f, 0.348f, 0.095f, 0.295f)
        }
        canvas.drawPath(nb, stroke)
        val halfMouth = if (male) 0.165f else 0.185f
        fill.color = if (male) 0xFFB9795F.toInt() else 0xFFBE6A5C.toInt()
        val mouth = Path().apply {
            moveTo(-halfMouth, 0.552f)
            quadTo(-halfMouth * 0.5f, 0.512f, 0f, 0.535f)
            quadTo(halfMouth * 0.5f, 0.512f, halfMouth, 0.552f)
            quadTo(halfMouth * 0.55f, 0.602f, 0f, 0.608f)
            quadTo(-halfMouth * 0.55f, 0.602f, -halfMouth, 0.552f)
            close()
        }
        canvas.drawPath(mouth, fill)
        stroke.color = 0x708A4A3A
        stroke.strokeWidth = 0.016f
        // Seam sits at y = 0.552, the lip corners, spanning 80% of the mouth width.
        canvas.drawLine(-halfMouth * 0.8f, 0.552f, halfMouth * 0.8f, 0.552f, stroke)
        if (!male) {
            fill.color = 0xFFD9A441.toInt()
            // Placed just below each ear, whose oval ends at y = 0.25.
            for (s in listOf(-1f, 1f)) canvas.drawCircle(s * 1.0f, 0.265f, 0.022f, fill)
        }
    }
}
