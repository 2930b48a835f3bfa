package com.torvozo.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/**
 * Canvas with text drawing helpers
 */
class BestCanvas(
    /**
     * The backing bitmap
     */
    bmp: Bitmap,
    /**
     * The default paint used to paint all the drawn items
     */
    val paint: Paint,
) : Canvas(bmp) {

    /**
     * Lazy copy of paint. textBox overwrites it with set(p) on every call, so it holds the last
     * paint used.
     */
    val textPaint: TextPaint by lazy { TextPaint(paint) }

    private fun drawTextBox(layout: StaticLayout, position: PointF) {
        // save/restore keeps the translate from affecting later draws on this canvas.
        save()
        translate(position.x, position.y)
        layout.draw(this)
        restore()
    }

    /**
     * Simple method to avoid using .x, .y for position
     */
    fun text(text: String, position: PointF, p: Paint = paint) {
        drawText(text, position.x, position.y, p)
    }

    /**
     * A box with only one line of text
     */
    fun textBox(text: String, rect: RectF, p: Paint = paint) {
        textPaint.set(p)
        // The rect's left-top is shifted by p.textBoxPadding(), which is textSize / 3.
        val position = rect.leftTop().apply {
            offset(p.textBoxPadding())
        }
        val alignment = Layout.Alignment.ALIGN_NORMAL
        // Layout width is the whole canvas width, not the rect's, and only the first line is kept.
        val layout = StaticLayout.Builder.obtain(
            /* source = */ text,
            /* start = */ 0,
            /* end = */ text.length,
            /* paint = */textPaint,
            /* width = */width
        )
            .setMaxLines(1)
            .build()
        drawTextBox(layout, position)
    }

    fun textWithStyles(
        text: String,
        substring: String,
        centerBottom: PointF,
        p: Paint = paint,
        styleForText: Paint.() -> Unit,
        styleForSubstring: Paint.(Boolean) -> Unit,
    ) {

        val style = TextWithStyles(text, substring)

        // Starts half the full text width left of the center, e.g. 200 px of text centered at x
        // 500 starts at 400.
        var offsetX = centerBottom.x - p.measureText(text) / 2
        val originalColor = p.color
        // Gap added before and after the substring, e.g. textSize 28 gives 4 px.
        val padding = p.textSize / 7f

        // Beginning text
        drawText(text, 0, style.substringStart, offsetX, centerBottom.y, p)
        offsetX += padding + p.measureText(text.substring(0, style.substringStart))

        // Substring style, first pass
        styleForSubstring(p, true)

        // styled substring
        drawText(text, style.substringStart, style.substringEnd, offsetX, centerBottom.y, p)

        // Substring style, second pass
        styleForSubstring(p, false)
        // The second pass draws over the first at the same position.
        drawText(text, style.substringStart, style.substringEnd, offsetX, centerBottom.y, p)

        // turn everything back to the text style and original color
        styleForText(p)
        // The substring passes may change the caller's paint color, so it is put back.
        p.color = originalColor

        // The substring width is measured with the text style back in place.
        offsetX += padding + p.measureText(substring)

        drawText(text, style.substringEnd, text.length, offsetX, centerBottom.y, p)
    }
}
