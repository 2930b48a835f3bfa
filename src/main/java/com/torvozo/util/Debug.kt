/*
 * Debug helpers: a settable log tag, a function that always throws, and functions that add marker
 * views to a ViewGroup at given coordinates.
 */
package com.torvozo.util

import android.graphics.Color
import android.graphics.RectF
import android.view.ViewGroup

var debugTag = "UnityPlugin"
fun throwException(message: String): Unit {
    throw Exception(message)
}

fun ViewGroup.pointView(x: Float, y: Float, color: Int = Color.GREEN) = PointView(context).apply {
    // Shifted back by half the view's size so the point is centered on (x, y).
    this.x = x - size / 2
    this.y = y - size / 2
    setColor(color)
    addView(this)
}

fun ViewGroup.lineView(x1: Float, y1: Float, x2: Float, y2: Float) = LineView(context).apply {
    this.x = x1
    this.y = y1
    this.layoutParams = ViewGroup.LayoutParams((x2 - x1).toInt(), (y2 - y1).toInt())
    addView(this)
}

fun ViewGroup.lineView(rect: RectF) = lineView(rect.left, rect.top, rect.right, rect.bottom)
