/*
 * Draws a fixed face-framing guide: an oval, an eye-level line, and short lavender ticks at
 * forehead and chin height. All geometry is recomputed from the view's current size on each draw.
 * The paints are built once, with stroke widths scaled by screen density.
 */
package com.dravozo.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class FaceGuideView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Multiplying stroke widths by this keeps lines about the same physical thickness across
     * screens.
     */
    private val density = resources.displayMetrics.density

    private val ovalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style       = Paint.Style.STROKE
        strokeWidth = 3f * density
        color       = Color.argb(235, 255, 255, 255)
    }
    private val eyePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style       = Paint.Style.STROKE
        strokeWidth = 2f * density
        color       = Color.argb(190, 255, 255, 255)
    }
    private val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style       = Paint.Style.STROKE
        strokeWidth = 2.5f * density
        color       = Color.argb(225, 179, 157, 219)   // lavender
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until layout has given the view a size.
        if (width == 0 || height == 0) return

        // Width is the smaller of 68% of the width and 54% of the height, so the oval (1.32 times
        // as tall) fits in either orientation. For example, a 1000×1200 view gives min(680, 648) =
        // 648 wide and about 855 tall.
        val faceW = minOf(width * 0.68f, height * 0.54f)
        val faceH = faceW * 1.32f
        val cx    = width / 2f
        val cy    = height * 0.46f
        val oval  = RectF(cx - faceW / 2, cy - faceH / 2, cx + faceW / 2, cy + faceH / 2)

        // Face oval
        canvas.drawOval(oval, ovalPaint)

        // Eye level line
        val eyeY = oval.top + faceH * 0.38f
        // The 14% inset on each side keeps both ends inside the oval's outline at this height.
        canvas.drawLine(oval.left + faceW * 0.14f, eyeY, oval.right - faceW * 0.14f, eyeY, eyePaint)

        // Lavender forehead tick
        canvas.drawLine(
            cx - faceW * 0.10f, oval.top + faceH * 0.14f,
            cx + faceW * 0.10f, oval.top + faceH * 0.14f,
            accentPaint
        )
        // Lavender chin tick
        canvas.drawLine(
            cx - faceW * 0.10f, oval.top + faceH * 0.90f,
            cx + faceW * 0.10f, oval.top + faceH * 0.90f,
            accentPaint
        )
    }
}
