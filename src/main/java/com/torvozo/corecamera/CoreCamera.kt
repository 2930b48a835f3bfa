/*
 * Abstract base for a camera backend that Unity drives. Subclasses implement starting a session,
 * switching lenses, taking a picture, stopping and reacting when face detection is toggled. The
 * base maps Unity's integer facing ids to CameraFacing and applies a debug resolution override. It
 * also creates and closes the FaceRectDetecter to match the callbacks and contour mode Unity
 * requests, and reports flash support from a map of camera characteristics built once.
 * runOnUiThread runs work on the Creator activity and turns any throwable into an error report
 * plus fatalCameraError. Measurement adds up per-frame timings and returns a log line once every
 * 300 frames.
 */
package com.torvozo.corecamera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.SystemClock
import android.util.Size
import com.torvozo.corecamera.detectface.FaceRectDetecter
import com.torvozo.deviceinfo.DeviceInfo
import com.torvozo.util.Time
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.timeSinceNow
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class CoreCamera constructor(
    lensFacing: CameraFacing,
    val callbacks: IFrameCallbacks,
) {
    enum class CameraFacing(val id: Int) {
        FRONT(0),
        BACK(1);

        /**
         * A facing with no entry, such as every facing on an emulator, reads as false.
         */
        fun isFlashSupported() = supportsFlash.getOrElse(this) { false }
    }

    fun runOnUiThread(run: () -> Unit) {
        // Any throwable from run is caught here, reported and followed by
        // callbacks.fatalCameraError, so it never propagates out of the UI-thread task.
        Creator.INSTANCE.compatActivity.runOnUiThread {
            try {
                run()
            } catch (e: Throwable) {
                UnityApplication.reportPluginError(e)
                callbacks.fatalCameraError()
            }
        }
    }

    @Unity
    fun isFlashSupported() = lensFacing.isFlashSupported()

    /**
     * Besides storing the new facing, the setter passes it to an existing face detector so that
     * the detector tracks the current lens.
     */
    var lensFacing = lensFacing
        set(value) { field = value; faceRectDetector?.lensFacing = value }

    @get:Unity
    val isFrontFacing get() = when (lensFacing) {
        CameraFacing.FRONT -> true
        CameraFacing.BACK -> false
    }

    @Unity
    fun startRunning(resolution: Size) {
        // When debug_forceResolution is non-null, it replaces the resolution Unity requested.
        startRunningSession(debug_forceResolution ?: resolution)
    }

    @Unity
    @Throws(InterruptedException::class, ExecutionException::class)
    fun tryChangeCamera(cameraFacingId: Int): Boolean {
        // first throws NoSuchElementException for any id other than 0 or 1.
        val face = CameraFacing.values().first { it.id == cameraFacingId }
        return changeCamera(face)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    abstract fun changeCamera(cameraFacing: CameraFacing): Boolean
    abstract fun startRunningSession(imageDimension: Size)
    @Unity
    abstract fun takePicture()
    @Unity
    abstract fun stopRunning()

    ///// BEGIN FACE DETECTION

    @Unity
    fun setFaceCallbacks(callbacks: IFaceCallbacks?, isContourMode: Boolean) {
        // debug switch: never deliver face callbacks
        if (debug_surfaceOnlyNeverOnFrame) {
            // With the debug flag set, any detector is closed and subclasses are told that
            // detection is off, whatever Unity asked for.
            setFaceCallbacksImpl(callbacks = null, isContourMode = false)
        } else {
            setFaceCallbacksImpl(callbacks, isContourMode)
        }
    }

    private fun setFaceCallbacksImpl(callbacks: IFaceCallbacks?, isContourMode: Boolean) {
        this.faceCallbacks = callbacks
        val mode = if (isContourMode) FaceDetectorOptions.CONTOUR_MODE_ALL else FaceDetectorOptions.CONTOUR_MODE_NONE
        if (callbacks != null) {
            // When no detector exists, null never equals mode, so one is created. An existing
            // detector is rebuilt only when the contour mode changes.
            if (faceRectDetector?.contourMode != mode) {
                faceRectDetector?.close()
                faceRectDetector = null
                // If MlKitContext.getInstance throws, the method returns early. The old detector
                // is already closed, no new one is made, and didToggleFaceDetection is not called.
                val ctxReady = runCatching {
                    MlKitContext.getInstance()
                }
                if (ctxReady.isFailure) {
                    return
                } else {
                    faceRectDetector = FaceRectDetecter(mode, callbacks, lensFacing)
                }
            }

        } else {
            faceRectDetector?.close()
            faceRectDetector = null
        }

        // Enabled means a detector exists once the steps above are done, not merely that callbacks
        // were supplied.
        val faceDetectionEnabled = faceRectDetector != null
        didToggleFaceDetection(faceDetectionEnabled)
    }

    abstract fun didToggleFaceDetection(faceDetectionEnabled: Boolean)

    @get:Unity
    @set:Unity
    var photoCallbacks: IPhotoCaptureCallbacks? = null
    var faceCallbacks: IFaceCallbacks? = null
    var faceRectDetector: FaceRectDetecter? = null

    ///// END FACE DETECTION

    companion object {
        const val TAG = "CoreCamera"

        @JvmStatic
        val sharedBgExecutor: ExecutorService = Executors.newCachedThreadPool()

        /**
         * Lens facings whose camera reports an available flash unit; queried once on first use.
         */
        private val supportsFlash: Map<CameraFacing, Boolean> by lazy {
            val flashlightMap = LinkedHashMap<CameraFacing, Boolean>()

            if (DeviceInfo.IsEmulator()) {
                // emulators are not queried, no flash reported
                flashlightMap
            } else {
                val context = UnityApplication.appContext
                val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                // A facing becomes true if any camera with that facing reports a flash. Cameras
                // with other facings, such as external ones, are skipped.
                for (id in manager.cameraIdList) {
                    val chars = manager.getCameraCharacteristics(id)
                    val facing = chars.get(CameraCharacteristics.LENS_FACING)
                    if (facing == CameraMetadata.LENS_FACING_BACK) {
                        val supportsFlash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
                        if (supportsFlash) {
                            flashlightMap[CameraFacing.BACK] = true
                        }
                    } else if (facing == CameraMetadata.LENS_FACING_FRONT) {
                        val supportsFlash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
                        if (supportsFlash) {
                            flashlightMap[CameraFacing.FRONT] = true
                        }
                    }
                }

                flashlightMap
            }
        }

        @JvmField internal var debug_forceResolution: Size? = null
        @JvmField internal var debug_surfaceOnlyNeverOnFrame = false
    }

    object Measurement {
        /**
         * One log line is produced every 300 frames.
         */
        private const val logInterval = 300L

        private var lastLogAt = 0L
        private var countFrames: Long = 0

        private var onFrameDurationTotal: Long = 0

        fun frameWasProcessed(tMicros: Long): String? {
            val duration = Time.uptimeMicros() - tMicros
            onFrameDurationTotal += duration
            countFrames += 1

            // Count 1, 301, 601 and so on resets the timer and the total. Counts 300, 600 and so
            // on return the summary line. For example, a total of 4,500,000 µs gives 4,500,000 /
            // 300 = 15,000, then / 1000f = 15.0 ms per call.
            return when (countFrames % logInterval) {
                0L -> {
                    // fps divides the 300-frame interval by timeSinceNow(lastLogAt) and scales the
                    // result by 1000.
                    val fps = logInterval / (timeSinceNow(lastLogAt)) * 1000f
                    val ms = onFrameDurationTotal / logInterval / 1000f
                    String.format("camera fps %.01f  onFrame %.01f ms per call", fps, ms)
                }
                1L -> {
                    lastLogAt = SystemClock.uptimeMillis()
                    onFrameDurationTotal = 0
                    null
                }
                else -> null
            }
        }
    }
}
