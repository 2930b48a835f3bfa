package com.torvozo.corecamera.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import app.webview.callbacks.SessionRegistry

import com.torvozo.util.Pog
import com.torvozo.util.Time
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.asPercentOf
import com.torvozo.util.clamp
import com.torvozo.util.rectF
import com.torvozo.util.snapshotViewWithPixelCopy
import com.dralanix.uniwebview.UniWebView

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import ld.ImageObjectFilterRender as ImageFilter

/** Renders the web view chosen with [setUniWebView] as an [ImageFilter] image,
 * taking a new snapshot of it at most every 500 ms. */
object WebPageRender : ImageFilter() {

    private const val TAG = "WebPageRender"

    private var view: UniWebView? = null

    /** Returns a canvas over [latestSnapshot], resized to [view]'s size clamped to 3000 px. */
    private fun ensureCaptureCanvas(view: View): Canvas {
        val width = view.width.clamp(0, 3000)
        val height = view.height.clamp(0, 3000)
        // The bitmap is reallocated only on a size change; a 4000×2000 view gives a 3000×2000
        // bitmap.
        if (latestSnapshot.width != width || latestSnapshot.height != height) {
            latestSnapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            latestCanvas = Canvas(latestSnapshot)
        }
        return latestCanvas
    }

    private var latestSnapshot: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private var latestCanvas: Canvas = Canvas(latestSnapshot)

    private fun isViewHidden(view: View) =
        !view.isAttachedToWindow || view.visibility != View.VISIBLE

    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }
    private val mainScope by lazy(LazyThreadSafetyMode.NONE) { MainScope() }

    private var latestSnapshotRequest = Time.uptime()

    @Unity
    @JvmStatic
    fun setUniWebView(listenerName: String?) {
        // Runs on the main thread; a null name clears the view without logging an error.
        mainScope.launch {
            val newView = listenerName?.let {
                SessionRegistry.instance.getSession(it)?.webView
            }
            // report an error if view is not found
            if (listenerName != null && newView == null) {
                Pog.e(TAG, """setUniWebView: there is no UniWebView with name '$listenerName'!""")
            }
            view = newView
        }
    }

    /** Update scale and position from [view]'s location and its parent's size */
    internal fun updateRect(view: View) {
        val myLoc = intArrayOf(0, 0)
        view.getLocationInWindow(myLoc)
        view.getLocationInWindow(myLoc)

        val parent = view.parent
        // For any other parent type, scale and position keep their previous values.
        if(parent !is FrameLayout) return

        val pixelRect = rectF(
            myLoc[0], myLoc[1],
            parent.width, parent.height
        )

        val decorView = UnityApplication.unityActivity.window.decorView
        val percentRect = pixelRect.asPercentOf(decorView.width.toFloat(), decorView.height.toFloat())

        setScale(percentRect.width(), percentRect.height())
        setPosition(percentRect.left, percentRect.top)
    }

    /** Takes a PixelCopy snapshot of [view] on the UI thread, or returns null while it is hidden. */
    internal suspend fun updateSnapshot(view: WebView) =
        if (isViewHidden(view)) null else view.snapshotViewWithPixelCopy(uiHandler)

    // Draws [view]'s parent layout into the reusable snapshot bitmap.
    private fun updateSnapshotDraw(view: View): Bitmap? {
        // Bitmap.createBitmap rejects a zero width or height, which clamping to 0 would otherwise
        // allow.
        if (view.width < 1 || view.height < 1) return null
        val webViewParent = view.parent
        if (webViewParent !is FrameLayout) return null

        val refCanvas = ensureCaptureCanvas(view)
        refCanvas.save()
        refCanvas.clipRect(0f, 0f, view.width.toFloat(), view.height.toFloat())
        webViewParent.draw(refCanvas)
        refCanvas.restore()
        return latestSnapshot
    }

    override fun drawFilter() {
        // Time.uptime() is stamped before the coroutine starts, so calls arriving inside the 500 window
        // start no further snapshots while one is pending.
        if (Time.uptime() - latestSnapshotRequest > 500) {
            latestSnapshotRequest = Time.uptime()
            // The coroutine keeps the view read now, even if setUniWebView replaces it before the
            // snapshot finishes.
            val view = view

            if (view == null) {
                // With no view selected, the filter is hidden and its image dropped until a view
                // is set again.
                alpha = 0f
                setImage(null) // clear the image
            } else {
                mainScope.launch {
                        val webPageImage = updateSnapshot(view)
                        if (webPageImage != null) {
                            updateRect(view)
                            setImage(webPageImage)
                        }
                        // Alpha becomes 1 even when the view is hidden and no snapshot was taken,
                        // so the previous image stays shown.
                        alpha = 1f
                    }
            }
        }
        super.drawFilter()
    }
}
