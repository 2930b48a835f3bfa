/*
 * Extension helpers for Android views: padding and visibility shortcuts, walks over a view
 * hierarchy, window-relative bounds and bitmap capture through PixelCopy. The three hierarchy
 * walks share one queue-based traversal that differs only in which views reach the action. The
 * capture helpers either suspend until PixelCopy reports back or pass the result to a callback on
 * the main thread.
 */
package com.torvozo.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import java.util.ArrayDeque
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred

fun View.setPadding(horizontal: Int, vertical: Int) {
    setPadding(horizontal, vertical, horizontal, vertical)
}

fun View.setPadding(padding: Int) {
    setPadding(padding, padding, padding, padding)
}

/**
 * Builds a new array of the current children in index order, so later changes to the group do not
 * alter it.
 */
val ViewGroup.children get() = Array<View>(childCount) { getChildAt(it) }

/**
 * Visits every descendant but not the group itself, breadth-first: ArrayDeque.addAll appends to
 * the tail while pop takes from the head, so all views of one level are handled before their
 * children, in child-index order.
 */
fun ViewGroup.forEachView(action: (View) -> Unit) {
    val stack = ArrayDeque<View>()

    stack.addAll(children)

    while (stack.isNotEmpty()) {
        val view = stack.pop()

        action(view)

        if (view is ViewGroup) {
            stack.addAll(view.children)
        }
    }
}

/**
 * Same traversal, but action runs only for views of type T; groups that are not T are still
 * descended into.
 */
inline fun <reified T : View> ViewGroup.forEachViewOfType(
    crossinline action: (T) -> Unit
) {
    val stack = ArrayDeque<View>()

    stack.addAll(children)

    while (stack.isNotEmpty()) {
        val view = stack.pop()

        if (view is T) action(view)

        if (view is ViewGroup) {
            stack.addAll(view.children)
        }
    }
}

/**
 * Same traversal; where only gates the action, so children of rejected groups are still visited.
 */
fun ViewGroup.forEachViewWhere(
    where: (View) -> Boolean,
    action: (View) -> Unit
) {
    val stack = ArrayDeque<View>()

    stack.addAll(children)

    while (stack.isNotEmpty()) {
        val view = stack.pop()

        if (where(view)) action(view)

        if (view is ViewGroup) {
            stack.addAll(view.children)
        }
    }
}

val View.isVisible get() = visibility == View.VISIBLE

fun View.setVisible(visible: Boolean) {
    // INVISIBLE keeps the view's layout space; setGone is the variant that releases it.
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun View.setRandomId() = run { id = Int.random(2_000_000) + 100_000 }

val View.rectWithViewLocation
    get(): Rect {
        // Bounds of the view in window coordinates
        val location = IntArray(2).apply { getLocationInWindow(this) }

        // A view at window location (10, 20) sized 100 by 50 gives Rect(10, 20, 110, 70).
        return Rect(
            location[0],
            location[1],
            location[0] + width,
            location[1] + height
        )
    }

fun View.movePivot(to: PointF) {
    pivotX = to.x
    pivotY = to.y
}

/**
 * Throws NoSuchElementException when the group has no children and ClassCastException when the
 * first child is not a T.
 */
inline fun <reified T : View> ViewGroup.findFirstChildView() = children.first<View>() as T

fun MotionEvent.PointerCoords.point() = PointF(x, y)

/**
 * Suspends until PixelCopy reports on the handler's thread, then returns the filled bitmap on
 * success or null on failure or rejection; context must be an Activity, since its window is the
 * copy source.
 */
suspend fun View.snapshotViewWithPixelCopy(handler: Handler): Bitmap? {
    val boundsOnScreen = rectWithViewLocation

    // it is possible for the view to have no size, and that causes PixelCopy.request to throw
    if (boundsOnScreen.width() < 1 || boundsOnScreen.height() < 1)
        return null

    return getEmptyBitmap().let { bitmap ->
        (context as Activity).window.run {
            // Completed from the PixelCopy callback, bridging that listener to the suspending
            // await below.
            val job = CompletableDeferred<Bitmap?>()
            try {
                PixelCopy.request(
                    this,
                    boundsOnScreen,
                    bitmap,
                    { result -> job.complete(if (result == PixelCopy.SUCCESS) bitmap else null) },
                    handler
                )
                job.await()
            } catch (e: IllegalArgumentException) {
                // PixelCopy rejected the request, so no bitmap is returned
                null
            }
        }
    }
}

fun SurfaceView.captureSurfaceBitmap(
    mainHandler: Handler = Handler(Looper.getMainLooper()),
    listener: (Bitmap?) -> Unit
) {
    // Checked before the surface test, so a handler on another looper throws even when the surface
    // is invalid.
    require(mainHandler.looper == Looper.getMainLooper())

    // A missing or invalid surface reports null synchronously, before any bitmap is allocated.
    if (holder.surface?.isValid != true) {
        listener(null)
        return
    }
    val bitmap = getEmptyBitmap()
    PixelCopy.request(this, bitmap, { result ->
        if (result == PixelCopy.SUCCESS) {
            listener(bitmap)
        } else {
            // On failure the bitmap goes to releaseBitmap before the listener gets null, so the
            // listener never receives it.
            releaseBitmap(bitmap)
            listener(null)
        }
    }, mainHandler)
}

/**
 * For a 1080 by 1920 view with factor 2 this gives 540 by 960; a 1-pixel side gives 0, which max
 * raises to 1.
 */
fun SurfaceView.createDownscaledBitmap(factor: Int = 2) =
    Bitmap.createBitmap(
        max(width / factor, 1),
        max(height / factor, 1),
        Bitmap.Config.ARGB_8888
    )

fun Surface.captureSurfaceBitmap(
    reusedBitmap: Bitmap,
    mainHandler: Handler = Handler(Looper.getMainLooper()),
    completion: (Boolean) -> Unit
) {
    // Validity is checked before the main-looper requirement, so an invalid surface reports false
    // at once with any handler.
    if (!isValid) {
        completion(false)
        return
    }
    require(mainHandler.looper == Looper.getMainLooper())
    // reusedBitmap is written in place; completion only says whether it now holds the surface
    // contents.
    val listener = PixelCopy.OnPixelCopyFinishedListener { completion(it == PixelCopy.SUCCESS) }
    PixelCopy.request(this, reusedBitmap, listener, mainHandler)
}
