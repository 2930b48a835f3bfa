/*
 * Geometry helpers for views, rects, points and touch coordinates: building shapes from mixed
 * numeric types, Int/Float conversion, centering, scaling, clamping, distances and circle hit
 * tests. Most return new objects, but the PointF offset, clamp and negative helpers and both Rect
 * scale overloads change their receiver or argument in place. View helpers differ in frame: some
 * read x/y in the parent, others only local width and height.
 */
package com.torvozo.util

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import android.util.SizeF
import android.view.MotionEvent
import android.view.View
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Each argument is truncated to Int before adding, so rect(1.9, 0, 2.9, 1) gives left 1 and right
 * 3.
 */
fun rect(left: Number, top: Number, width: Number, height: Number) =
        Rect(left.toInt(), top.toInt(), left.toInt() + width.toInt(), top.toInt() + height.toInt())

/**
 * A square of side 2 × radius anchored at (left, top): rect(10, 20, 5) gives (10, 20, 20, 30).
 */
fun rect(left: Number, top: Number, radius: Number) =
        Rect(left.toInt(), top.toInt(), left.toInt() + radius.toInt() * 2, top.toInt() + radius.toInt() * 2)

fun rectF(left: Number, top: Number, width: Number, height: Number) =
        RectF(left.toFloat(), top.toFloat(), left.toFloat() + width.toFloat(), top.toFloat() + height.toFloat())

fun rect(radius: Number) = Rect(0, 0, radius.toInt() * 2, radius.toInt() * 2)

/**
 * Uses x and y, which include translation, but unscaled width and height, so scaleX and scaleY are
 * ignored.
 */
fun View.rect() = RectF(x, y, x + width, y + height)

/** edges as percentages of the parent's width and height */
fun RectF.asPercentOf(parentWidth: Float, parentHeight: Float) = RectF(
        left / parentWidth * 100,
        top / parentHeight * 100,
        right / parentWidth * 100,
        bottom / parentHeight * 100)

/**
 * Reassigning layoutParams rather than only editing them makes the view request a new layout; a
 * scale of 0.5 halves the current width.
 */
fun scaleX(view: View, scale: Double) {
    view.layoutParams = view.layoutParams.apply {
        this.width = (this.width * scale).toInt()
    }
}

fun scaleX(view: View, size: Rect) {
    view.layoutParams = view.layoutParams.apply {
        this.width = size.width()
    }
}

/**
 * percent is a fraction: 0.5 on a 100×40 rect targets 50×20 around the same center.
 */
fun scale(rect: Rect, percent: Double) = scale(rect, (rect.width() * percent).toInt(), (rect.height() * percent).toInt())

/** resizes the rect around its center */
fun scale(rect: Rect, targetWidth: Int, targetHeight: Int) {
    // Half the size difference, negated: width 100 to target 50 gives dw = -25, so left moves in
    // by 25 and right moves in by 25.
    val dw = (rect.width() - targetWidth) / -2
    val dh = (rect.height() - targetHeight) / -2
    rect.set(rect.left - dw, rect.top - dh, rect.right + dw, rect.bottom + dh)
}

fun Rect.leftTop() = Point(left, top)

fun RectF.leftTop() = PointF(left, top)

fun RectF.middleBottom() = PointF(centerX(), bottom)

fun RectF.bottomLeft() = PointF(left, bottom)

fun <T : Comparable<T>> ClosedRange<T>.clamp(value: T) = when {
    value < start -> start
    value > endInclusive -> endInclusive
    else -> value
}

/**
 * With zero rotation this is the local center (half width, half height); otherwise it is the end
 * of a Vector built from the pivot and that center, rotated by the view's rotation.
 */
val View.center get() = if (this.rotation == 0f) center(this) else Vector(this.pivotX, this.pivotY, center(this)).rotateBy(this.rotation).end

fun center(rect: Rect) = Point(rect.centerX(), rect.centerY())

fun Rect.asSize() = Size(width(), height())

fun RectF.asSizeF() = SizeF(width(), height())

fun RectF.toRect() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

fun PointF.toInt() = Point(x.toInt(), y.toInt())

fun Point.toFloat() = PointF(x.toFloat(), y.toFloat())

fun Rect.toRectF() = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

fun Point.offset(by: Point) = this.offset(by.x, by.y)

fun Point.offset(by: Number) = this.offset(by.toInt(), by.toInt())

fun PointF.offset(by: PointF) { this.x += by.x; this.y += by.y }

fun PointF.minus(by: PointF) = PointF(this.x - by.x, this.y - by.y)

fun PointF.plus(by: PointF) = PointF(this.x + by.x, this.y + by.y)

fun PointF.offset(by: Number) = this.offset(by.toFloat(), by.toFloat())

fun PointF.clamp(bounds: RectF) {
    x = x.clamp(bounds.left, bounds.right)
    y = y.clamp(bounds.top, bounds.bottom)
}

/**
 * Flips both coordinates in place and returns the same instance, not a copy.
 */
fun PointF.negative() = this.apply { x *= -1f; y *= -1f }

/**
 * Center in the parent's coordinates, from x and y; center(view) gives it relative to the view
 * itself.
 */
fun centerInScreen(view: View) = PointF(view.x + view.width / 2f, view.y + view.height / 2f)

fun center(view: View) = PointF(view.width / 2f, view.height / 2f)

fun centerInt(view: View) = Point(view.width / 2, view.height / 2)

fun point(pointerCoords: MotionEvent.PointerCoords) = Point(pointerCoords.x.toInt(), pointerCoords.y.toInt())

/** in degrees. Right is 0. Bottom is 90 */
fun pointOnCircle(center: PointF, radius: Float, angle: Float) = radians(angle).let { radians ->
    PointF(
            center.x + (radius * cos(radians)),
            center.y + (radius * sin(radians)))
}

/** angle to radians */
fun radians(degrees: Float) = (degrees * Math.PI / 180).toFloat()

fun distance(a: MotionEvent.PointerCoords, b: MotionEvent.PointerCoords) = distance(point(a), point(b))

fun distance(a: PointF, b: PointF) = sqrt((b.x - a.x).toDouble().pow(2) + (b.y - a.y).toDouble().pow(2))

fun distance(a: Point, b: Point) = sqrt((b.x - a.x).toDouble().pow(2) + (b.y - a.y).toDouble().pow(2))

/**
 * Points exactly on the circle count as inside.
 */
fun isInsideCircle(p: Point, center: Point, radius: Number) = distance(p, center) <= radius.toFloat()

fun isInsideCircle(p: Point, bounds: Rect) = isInsideCircle(p, center(bounds), radius(bounds))

/**
 * radius(view) applies scale by default, while the center comes from unscaled width and height.
 */
fun isInsideCircle(p: Point, view: View) = isInsideCircle(p, centerInScreen(view).toInt(), radius(view))

/**
 * For a scaled view, gives the left-top after scaling around its center: left 0, width 100, scaleX
 * 0.5 gives x = 25. The pivot itself is not read.
 */
fun View.leftTop() = if (scaleX == 1f && scaleY == 1f) {
    PointF(left.toFloat(), top.toFloat())
} else {
    PointF(
            left + (1 - scaleX) / 2 * width,
            top + (1 - scaleY) / 2 * height
    )
}

fun radius(view: View, considerScale: Boolean = true) = if (considerScale) radius(view.width * view.scaleX, view.height * view.scaleY) else radius(view.width, view.height)

fun radius(size: Rect) = radius(size.width(), size.height())

fun radius(size: Size) = radius(size.width, size.height)

/**
 * Half the smaller side, so the circle fits inside the box: 100 by 60 gives 30.
 */
fun radius(w: Number, h: Number) = minOf(w.toFloat(), h.toFloat()) / 2

/**
 * Compares as Double and returns a Double boxed as Number, whatever types were passed in.
 */
fun clamp(value: Number, min: Number, max: Number): Number = minOf(max(value.toDouble(), min.toDouble()), max.toDouble())
fun Int.clamp(min: Int, max: Int) = minOf(max(this, min), max)
fun Long.clamp(min: Long, max: Long) = minOf(max(this, min), max)

fun Float.clamp(min: Float, max: Float) = minOf(max(this, min), max)

fun moveTowards(from: Point, to: Point, distance: Double): PointF {
    val distanceSize = distance(from, to)
    // When from equals to, the distance is 0 and there is no direction, so the start point is
    // returned.
    if (distanceSize == 0.0) return from.toFloat()
    // Unit direction vector from from to to. Scaling it by distance can pass beyond to: (0,0)
    // towards (3,4) by 10 yields (6,8).
    val normalizedOffset = PointF(((to.x - from.x) / distanceSize).toFloat(), ((to.y - from.y) / distanceSize).toFloat())
    return PointF(from.x + (normalizedOffset.x * distance).toFloat(), from.y + (normalizedOffset.y * distance).toFloat())
}

/**
 * Center y shifted by 0.34 × lookXY; both position helpers below use the same offset.
 */
fun RectF.poetsonTextY(lookXY: Float) = centerY() + lookXY * .34f

fun RectF.poetsonTextPosition(lookXY: Float) = PointF(centerX(), centerY() + lookXY * .34f)

fun RectF.ellipsoidTextPosition(lookXY: Float) = PointF(centerX(), centerY() + lookXY * .34f)

fun RectF.minus(point: PointF) = RectF(left - point.x, top - point.y, right - point.x, bottom - point.y)

/**
 * Takes the smaller of the two scale factors so both sides fit: 200×100 into 100×100 gives ratio
 * 0.5 and size 100×50.
 */
fun calculateAspectRatioFit(srcWidth: Int, srcHeight: Int, maxWidth: Int, maxHeight: Int): SizeF {
    val ratio = minOf((maxWidth.toFloat() / srcWidth.toFloat()), (maxHeight.toFloat() / srcHeight.toFloat()))
    return SizeF(srcWidth * ratio, srcHeight * ratio)
}

fun simpleRect(x: Int, y: Int, width: Int, height: Int) = Rect(x, y, width + x, height + y)

fun midpoint(a: MotionEvent.PointerCoords, b: MotionEvent.PointerCoords) = PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f)

/**
 * Width that keeps the capture's width-to-height ratio at the given height: 1920×1080 at height
 * 540 gives 960.0. The Int overload returns Float instead of Double.
 */
fun <T : Number, T2: Number> renderWidthKeepingAspectRatio(captureWidth: T, captureHeight: T, renderHeight: T2) = (captureWidth.toDouble() / captureHeight.toDouble()) * renderHeight.toDouble()
fun renderWidthKeepingAspectRatio(captureWidth: Int, captureHeight: Int, renderHeight: Int) = (captureWidth.toFloat() / captureHeight.toFloat()) * renderHeight.toFloat()

fun rectFloatToInt(rectF: RectF) = Rect(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())
