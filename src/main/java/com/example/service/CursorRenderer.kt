/*
 * Draws a cursor shape onto an android Canvas from a CursorConfig. The single draw call works out
 * color, alpha and density-scaled sizes, sets up the two caller-supplied Paint objects in place,
 * then rotates the canvas about the cursor center and picks a shape. Local helpers draw each
 * primitive with the outline paint first and the main paint on top. Both paints are changed on
 * every call.
 */
package com.example.service

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import com.example.core.system.CursorConfig
import com.example.core.system.CursorShape

/**
 * Draws the configured cursor shape onto an android.graphics Canvas.
 */
object CursorRenderer {
    fun draw(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        cfg: CursorConfig,
        density: Float,
        main: Paint,
        outline: Paint,
    ) {
        // An unparsable colorHex makes parseColor throw, and the cursor then falls back to red.
        val color = try {
            Color.parseColor(cfg.colorHex)
        } catch (e: Exception) {
            Color.RED
        }
        // Opacity is clamped to 0.1..1 so the cursor never fully vanishes, e.g. 0.5 gives alpha
        // 127.
        val alpha = (cfg.opacity.coerceIn(0.1f, 1f) * 255).toInt()
        // s is half the configured size in pixels, e.g. size 20 at density 2 gives 20 px from
        // center to arm tip.
        val s = cfg.size * density / 2f
        val gap = cfg.gap * density / 2f
        val t = cfg.thickness * density

        main.color = color
        main.alpha = alpha
        main.strokeWidth = t
        main.style = Paint.Style.STROKE
        main.strokeCap = Paint.Cap.ROUND

        outline.color = Color.BLACK
        outline.alpha = (alpha * 0.55f).toInt()
        // The outline stroke is 2.2 dp wider than the main stroke, so it shows as a dark rim
        // around it.
        outline.strokeWidth = t + 2.2f * density
        outline.style = Paint.Style.STROKE
        outline.strokeCap = Paint.Cap.ROUND

        // The rotation applies to every shape; restore at the end undoes it so the caller's canvas
        // is left unrotated.
        canvas.save()
        canvas.rotate(cfg.rotation, cx, cy)

        fun line(x1: Float, y1: Float, x2: Float, y2: Float) {
            if (cfg.outline) canvas.drawLine(x1, y1, x2, y2, outline)
            canvas.drawLine(x1, y1, x2, y2, main)
        }

        fun circle(radius: Float) {
            if (cfg.outline) canvas.drawCircle(cx, cy, radius, outline)
            canvas.drawCircle(cx, cy, radius, main)
        }

        // The dot switches both paints to FILL, then puts them back to STROKE, because later line
        // and circle calls rely on the stroke style.
        fun dot(r: Float) {
            main.style = Paint.Style.FILL
            if (cfg.outline) {
                outline.style = Paint.Style.FILL
                canvas.drawCircle(cx, cy, r + 1.2f * density, outline)
                outline.style = Paint.Style.STROKE
            }
            canvas.drawCircle(cx, cy, r, main)
            main.style = Paint.Style.STROKE
        }

        when (cfg.shape) {
            CursorShape.CROSS -> {
                line(cx - s, cy, cx - gap, cy); line(cx + gap, cy, cx + s, cy)
                line(cx, cy - s, cx, cy - gap); line(cx, cy + gap, cx, cy + s)
            }
            CursorShape.CROSS_DOT -> {
                line(cx - s, cy, cx - gap, cy); line(cx + gap, cy, cx + s, cy)
                line(cx, cy - s, cx, cy - gap); line(cx, cy + gap, cx, cy + s)
                dot(t * 0.8f)
            }
            CursorShape.CIRCLE -> circle(s)
            CursorShape.CIRCLE_DOT -> { circle(s); dot(t * 0.8f) }
            CursorShape.T_SHAPE -> {
                line(cx - s, cy, cx - gap, cy); line(cx + gap, cy, cx + s, cy)
                line(cx, cy + gap, cx, cy + s); dot(t * 0.6f)
            }
            // The radius comes from s clamped to 2..14 dp, halved, plus half the thickness, e.g.
            // density 1, s 10, t 2 gives 6.
            CursorShape.DOT -> dot((s.coerceAtMost(14f * density)).coerceAtLeast(2f * density) / 2f + t / 2f)
            CursorShape.SQUARE -> {
                line(cx - s, cy - s, cx + s, cy - s); line(cx + s, cy - s, cx + s, cy + s)
                line(cx + s, cy + s, cx - s, cy + s); line(cx - s, cy + s, cx - s, cy - s)
                dot(t * 0.7f)
            }
            CursorShape.POINTER -> {
                val size = s * 2f
                val path = Path().apply {
                    moveTo(cx, cy); lineTo(cx, cy + size); lineTo(cx + size * 0.28f, cy + size * 0.72f)
                    lineTo(cx + size * 0.48f, cy + size * 1.05f); lineTo(cx + size * 0.60f, cy + size * 0.98f)
                    lineTo(cx + size * 0.42f, cy + size * 0.66f); lineTo(cx + size * 0.75f, cy + size * 0.66f); close()
                }
                main.style = Paint.Style.FILL
                canvas.drawPath(path, main)
                main.style = Paint.Style.STROKE
                // This overwrites the outline width set above, and it stays that way on the shared
                // paint until the next call resets it.
                outline.strokeWidth = 1.5f * density
                if (cfg.outline) canvas.drawPath(path, outline)
            }
        }
        canvas.restore()
    }
}
