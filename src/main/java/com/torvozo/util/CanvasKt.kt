/*
 * Canvas helpers to draw a whole bitmap into a rectangle, mirror about the canvas center, and size
 * text padding.
 */
package com.torvozo.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

fun Canvas.bitmap(raw: Bitmap, destination: Rect, paint: Paint? = null) =
    drawBitmap(
        /* bitmap = */ raw,
        /* src = */ Rect(0, 0, raw.width, raw.height),
        /* dst = */ destination,
        /* paint = */ paint
    )

fun Canvas.flip(sides: Axis = Axis.LeftRight) = when (sides) {
    Axis.LeftRight -> scale(-1f, 1f, width / 2f, height / 2f)
    Axis.TopBottom -> scale(1f, -1f, width / 2f, height / 2f)
}

/**
 * A third of the text size, so 30px text gives 10px, the offset BestCanvas.textBox uses.
 */
fun Paint.textBoxPadding() = textSize / 3f
