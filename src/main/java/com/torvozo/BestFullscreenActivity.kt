/*
 * Base activity that hides the system bars whenever it gains focus, tracks the rotation of its own
 * display, and installs a process-wide Coil image loader with caching turned off. onCreate
 * installs the loader factory once. onAttachedToWindow registers a display listener and records
 * the display id and rotation. Each display change then runs every callback in didChangeRotation.
 * onDetachedFromWindow unregisters the listener and clears displayManager, whose null value marks
 * the activity as detached.
 */
package com.torvozo

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManager.DisplayListener
import android.os.Bundle
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.request.CachePolicy
import com.torvozo.util.Pog
import com.torvozo.util.debugTag

/**
 * Base activity that keeps the screen fullscreen and tracks the display rotation.
 */
open class BestFullscreenActivity : AppCompatActivity() {
    companion object {

        /**
         * Folds the four surface rotations into two values: ROTATION_0 and ROTATION_90 give 0,
         * ROTATION_180 and ROTATION_270 give 180. Any other input throws IllegalStateException.
         */
        fun rotationToLandscapeDegrees(surfaceRotation: Int): Int {
            return when (surfaceRotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_90 -> 0
                Surface.ROTATION_270 -> 180
                else -> error("should never happen, given surfaceRotation:$surfaceRotation")
            }
        }

        /** Image loader factory shared by all instances; set by the first [onCreate]. */
        private var imageLoaderFactory: ImageLoaderFactory? = null
    }

    var displayManager: DisplayManager? = null
    var currentRotation: Int = Surface.ROTATION_0
        private set
    private var myDisplayId = 0

    /**
     * A mutableSetOf keeps insertion order, so the built-in entry that updates currentRotation
     * runs before any listener added later. Adding the same lambda instance twice is ignored.
     */
    private val didChangeRotation = mutableSetOf<(newRotation: Int) -> Unit>(
        { currentRotation = it },
        { Pog.d(debugTag, "Rotated to: $it") })

    private val displayListener: DisplayListener = object : DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        // Events for other displays are skipped. displayManager is set before registration and
        // unregistered before it is cleared, so the !! holds while events arrive.
        override fun onDisplayChanged(displayId: Int) {
            if (displayId == myDisplayId) {
                val display = displayManager!!.getDisplay(myDisplayId)
                didChangeRotation.forEach { it(display.rotation) }
            }
        }

        override fun onDisplayRemoved(displayId: Int) {}
    }

    /** The first [onCreate] of any instance installs the process-wide image loader factory. */
    private fun ensureImageLoaderFactory() {
        // The field lives in the companion object, so later instances in the same process skip
        // installation.
        if (imageLoaderFactory == null) {
            val factory = Factory(applicationContext)
            imageLoaderFactory = factory
            synchronized(Coil::class.java) {
                Coil.setImageLoader(factory)
            }
        }
    }

    /**
     * A newly added callback is called at once with currentRotation, but only while attached. A
     * duplicate is neither stored nor called.
     */
    fun addRotationListener(callback: (newRotation: Int) -> Unit) {
        if (didChangeRotation.add(callback)) {
            if (displayManager != null) {
                callback(currentRotation)
            }
        }
    }

    fun removeRotationListener(callback: (newRotation: Int) -> Unit) =
        didChangeRotation.remove(callback)

    /**
     * Returns null when detached, or when the activity has no display.
     */
    fun getDisplayRotation(): Int? {
        return if (displayManager != null) display?.rotation else null
    }

    /**
     * This snippet hides the system bars.
     */
    @Suppress("DEPRECATION")
    fun Activity.hideSystemUI() {
        // Set the IMMERSIVE_STICKY flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        window?.decorView?.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * True only for volume down, up and mute.
     */
    fun isVolumeKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
            keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
    }

    /**
     * Final, so subclasses cannot skip registering the listener.
     */
    @CallSuper
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val manager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager = manager
        manager.registerDisplayListener(displayListener, /* handler= */ null)

        // If display is null, myDisplayId stays 0 and currentRotation keeps its earlier value.
        display?.let {
            myDisplayId = it.displayId
            currentRotation = it.rotation
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ensureImageLoaderFactory()
    }

    @CallSuper
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering comes before clearing the field, so the listener never sees a null
        // manager.
        displayManager?.unregisterDisplayListener(displayListener)
        displayManager = null
    }

    @CallSuper
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars are hidden again each time focus returns, since they may have been shown while
        // focus was away.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    class Factory(private val applicationContext: Context) : ImageLoaderFactory {
        override fun newImageLoader(): ImageLoader {
            val builder = ImageLoader.Builder(applicationContext)
            // With memory and disk caches disabled, every request loads its image again.
            builder.memoryCachePolicy(CachePolicy.DISABLED).diskCachePolicy(CachePolicy.DISABLED)
            builder.networkObserverEnabled(false)
            return builder.build()
        }
    }
}
