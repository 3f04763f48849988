/*
 * A ReplacementSpan that draws its text as a rounded badge. getSize reserves the badge width plus
 * a trailing margin, and draw paints the box and then the text at the same width. badgeWidth is
 * shared by both, which keeps the measured and drawn sizes in step.
 */
package net.alsatro.english.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * Draws its text as a badge: textColor on a rounded backgroundColor box, with padding on both
 * sides, corner radii radiusX/radiusY, and margin of free space after the box.
 */
class CoolBackgroundColorSpan(
        private val backgroundColor: Int,
        private val textColor: Int,
        private val padding: Int,
        private val radiusX: Float,
        private val radiusY: Float,
        private val margin: Float
) : ReplacementSpan() {

    /**
     * Filling fm with the paint's own metrics keeps the line height unchanged. For example, a text
     * width of 40, padding 8 and margin 6 give 40 + 16 + 6 = 62.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let { paint.getFontMetricsInt(it) }
        return (badgeWidth(paint, text, start, end) + margin).roundToInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        if (text == null) return
        // The box spans from ascent to descent around the baseline y and leaves out the margin,
        // which stays as empty space.
        val rect = RectF(x, y + paint.ascent(), x + badgeWidth(paint, text, start, end), y + paint.descent())
        // The paint is shared with the rest of the line, so its colour is saved here and restored
        // after drawing.
        val color = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, radiusX, radiusY, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        paint.color = color
    }

    private fun badgeWidth(paint: Paint, text: CharSequence?, start: Int, end: Int): Float {
        val textWidth = if (text == null) 0f else paint.measureText(text, start, end)
        return textWidth + 2 * padding
    }
}
