/*
 * Bitmap helpers for circle and square crops, mirroring, rotation, fitting inside a maximum size
 * and filling transparency with a color; rotate, fit and fill recycle the receiver whenever they
 * return a different bitmap.
 */
package com.torvozo.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import kotlin.math.min
import kotlin.math.roundToInt

/**
 *   Clip bitmap into a circle and crop from center
 */
fun Bitmap.cropCircle(): Bitmap {
    var srcBitmap = this
    // A non-square source is cut to its centered square first, so the clip circle touches all four
    // edges.
    if (width != height) {
        srcBitmap = srcBitmap.cropSquareInside()
    }

    // ARGB_8888 keeps an alpha channel, so pixels outside the clipped circle stay transparent.
    val output = Bitmap.createBitmap(
        srcBitmap.width,
        srcBitmap.height,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(output)
    val path = Path()
    val radius = (min(srcBitmap.width, srcBitmap.height) / 2f)
    path.addCircle(srcBitmap.width / 2f, srcBitmap.height / 2f, radius, Path.Direction.CCW)

    canvas.clipPath(path)
    canvas.drawBitmap(srcBitmap, 0f, 0f, null)

    return output
}

/**
 * Crops the bitmap in a square that fits inside the bitmap.
 */
fun Bitmap.cropSquareInside(mirrorX: Boolean = false, mirrorY: Boolean = false): Bitmap {
    // For 400x300, size is 300, x is 50 and y is 0, cutting the centered 300x300 square.
    val size: Int = min(width, height)
    val x = (width - size) / 2
    val y = (height - size) / 2

    val scaleX = if (mirrorX) -1f else 1f
    val scaleY = if (mirrorY) -1f else 1f
    // A scale of -1 about the bitmap's center mirrors that axis; createBitmap applies this matrix
    // to the cut square with filtering on.
    val matrix = Matrix().apply { postScale(scaleX, scaleY, width / 2f, height / 2f) }

    return Bitmap.createBitmap(
        this,
        x,
        y,
        size,
        size,
        matrix,
        true
    )
}

fun Bitmap.replaceTransparencyWithMagenta(): Bitmap {
    return replaceTransparencyWithColor(Color.MAGENTA)
}

fun Bitmap.replaceTransparencyWithColor(color: Int): Bitmap {
    return if (hasAlpha()) {
        // Filling with the color before drawing the source makes the color show wherever the
        // source was transparent.
        val newBitmap = Bitmap.createBitmap(width, height, config!!)
        newBitmap.eraseColor(color)
        val canvas = Canvas(newBitmap)
        canvas.drawBitmap(this, 0f, 0f, null)
        recycle()
        newBitmap
    } else this

}

fun Bitmap.rotateByDegrees(degrees: Int): Bitmap {
    return if (degrees != 0) {
        Matrix()
            .apply { setRotate(degrees.toFloat()) }
            .let { matrix ->
                Bitmap.createBitmap(
                    /* source = */ this,
                    /* x = */ 0,
                    /* y = */ 0,
                    /* width = */ width,
                    /* height = */ height,
                    /* m = */ matrix,
                    /* filter = */ false
                )
            }.also { newBitmap ->
                if (this != newBitmap) {
                    // createBitmap can return the receiver itself, so it is recycled only when a
                    // distinct bitmap was made.
                    recycle()
                }
            }
    } else this
}

fun Bitmap.scaleToCenterInside(maxWidth: Int, maxHeight: Int, filter: Boolean = false): Bitmap =
    if (width <= maxWidth && height <= maxHeight) this
    else scaleToFitCenter(maxWidth, maxHeight, filter)

fun Bitmap.scaleToFitCenter(maxWidth: Int, maxHeight: Int, filter: Boolean = false): Bitmap {
    if (width <= maxWidth && height <= maxHeight) return this

    // calculateAspectRatioFit supplies the target size, whose float width and height are rounded
    // to whole pixels.
    val fitted = calculateAspectRatioFit(width, height, maxWidth, maxHeight)

    return Bitmap
        .createScaledBitmap(this, fitted.width.roundToInt(), fitted.height.roundToInt(), filter)
        .also { newBitmap ->
            if (newBitmap != this) {
                recycle()
            }
        }
}
