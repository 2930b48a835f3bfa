/*
 * Runs a hidden camera preview (CAMERA1 engine in a 1x1 CameraView) as a CoreCamera that streams
 * preview frames to the frame callbacks and answers photo requests. startRunningSession registers
 * a rotation listener, picks sizes, attaches the frame processor and listener, then adds the view
 * on the UI thread; stopRunning removes the same listener, processor and camera listener and
 * detaches the view. Each frame is copied into a reusable direct buffer whose pointer goes to
 * callbacks.onFrame, and a second copy may go to the face detector on a background executor.
 * takePicture asks for a snapshot and arms a 3-second timeout that sends a blank 640x480 JPEG
 * instead.
 */
package com.torvozo.corecamera

import android.graphics.Bitmap
import android.util.Log
import android.util.Size
import android.view.ViewGroup
import com.torvozo.BestFullscreenActivity
import com.torvozo.deviceinfo.DeviceInfo
import com.torvozo.unity_android.LazyDirectBuffer
import com.torvozo.unity_android.ptr
import com.torvozo.util.Pog
import com.torvozo.util.Time
import com.torvozo.util.UnityApplication
import com.torvozo.util.setVisible
import com.google.mlkit.vision.common.InputImage
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.controls.WhiteBalance
import com.otaliastudios.cameraview.frame.FrameProcessor
import com.otaliastudios.cameraview.size.SizeSelectors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

/**
 * Instances are built only through the companion's create, which catches construction failures.
 */
class CoreCameraOne private constructor(
        lensFacing: CoreCamera.CameraFacing,
        callbacks: IFrameCallbacks
) : CoreCamera(lensFacing, callbacks) {

    /**
     * On an emulator the stored facing is FRONT whatever was requested, so onFrame's mirror flag
     * is true there.
     */
    private val lensFacingCompat: CoreCamera.CameraFacing =
            if (DeviceInfo.IsEmulator()) {
                CoreCamera.CameraFacing.FRONT
            } else {
                lensFacing
            }

    /**
     * Set by onCameraError and never cleared, so after any camera error takePicture goes straight
     * to the fallback picture.
     */
    private var brokenInstance: Boolean = false

    /**
     * Engine and stream sizes are not set here; configureBest sets them before startView attaches
     * the view.
     */
    private val cameraView: CameraView = CameraView(Creator.INSTANCE.compatActivity).apply {
        setAudio(Audio.OFF)
        setMode(Mode.VIDEO)
        setFacing(
                when {
                    DeviceInfo.IsEmulator() -> Facing.BACK
                    lensFacingCompat == CoreCamera.CameraFacing.FRONT -> Facing.FRONT
                    else -> Facing.BACK
                }
        )
        setPreviewFrameRate(30f)

        setWhiteBalance(WhiteBalance.AUTO)
    }

    companion object : CameraCreator {
        private const val TAG: String = "CoreCameraOne"

        /**
         * A constructor exception is logged and turned into null so create can try the other
         * facing.
         */
        private fun getCamera(facing: CoreCamera.CameraFacing, callbacks: IFrameCallbacks): CoreCamera? {
            return try {
                CoreCameraOne(facing, callbacks)
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                null
            }
        }

        /**
         * Tries FRONT, then BACK; if both constructions throw, the !! throws NullPointerException.
         */
        @JvmStatic
        override fun create(callbacks: IFrameCallbacks): CoreCamera {
            // try to use front first

            return getCamera(CoreCamera.CameraFacing.FRONT, callbacks)
                    ?: getCamera(CoreCamera.CameraFacing.BACK, callbacks)!!
        }

        /**
         * Exact match only, so 640x480 stays selectable even when it is outside the area range in
         * configureBest.
         */
        @JvmStatic
        fun isVgaResolution(size: com.otaliastudios.cameraview.size.Size) = size.width == 640 && size.height == 480
    }

    override fun didToggleFaceDetection(enabled: Boolean) {
    }

    /**
     * Reused for every frame; onFrame gets a pointer into this buffer, not a fresh array.
     */
    private val frameCopy = LazyDirectBuffer()
    /**
     * Reallocated only when the frame byte size changes.
     */
    private var frameAnalysisCopy = ByteArray(0) // this only gets wrapped and discarded

    private var droppedCameraFrames: Long = 0
    private var totalCameraFrames: Long = 0

    private val photoBytesCopy = LazyDirectBuffer()

    /**
     * Stays 0 until the activity first reports a rotation.
     */
    private var uiRotationDegrees = 0

    /**
     * Counts the frame, hands a copy to Unity, then optionally feeds the face detector.
     */
    private val giveFrameToUnity = FrameProcessor { frame ->
        ++totalCameraFrames

        val data = frame.getData<ByteArray>()
        frameCopy.putData(data)
        val width = frame.size.width
        val height = frame.size.height
        val start = Time.uptimeMicros()
        // The rotation sent is offset by 180: 0 becomes 180, 90 becomes 270, 270 becomes 450 % 360
        // = 90.
        callbacks.onFrame(
                frameCopy.buffer.ptr(),
                width,
                height,
                (uiRotationDegrees + 180) % 360,
                lensFacingCompat == CoreCamera.CameraFacing.FRONT
        )
        // frameWasProcessed returns a message or null; only a message is logged.
        Measurement.frameWasProcessed(start)?.let { Log.d(TAG, it) }

        faceRectDetector?.let { faceRectDetector ->
            if (faceRectDetector.shouldProcessFrame()) {
                // For example a 640x480 NV21 frame is 640*480*3/2 = 460800 bytes, and the array is
                // kept while that stays the same.
                if (frameAnalysisCopy.size != data.size) {
                    frameAnalysisCopy = ByteArray(data.size)
                }
                data.copyInto(frameAnalysisCopy)
                // The task reads frameAnalysisCopy and uiRotationDegrees when it runs, not when it
                // is queued, and uses the unshifted rotation.
                sharedBgExecutor.execute {
                    try {
                        val data = frameAnalysisCopy
                        val rotation = uiRotationDegrees

                        val inputImage = InputImage.fromByteArray(
                                data,
                                width,
                                height,
                                rotation,
                                InputImage.IMAGE_FORMAT_NV21
                        )

                        faceRectDetector.analyzeImage(inputImage)
                    } catch (wtf: Throwable) {
                        // Errors mentioning MlKitContext are not reported, but every failure still
                        // clears the detector, so later frames skip analysis.
                        if (wtf.message?.contains("MlKitContext") != true) {
                            UnityApplication.reportPluginWarning(wtf)
                        }
                        this@CoreCameraOne.faceRectDetector = null
                    }
                }
            }
        }
    }

    /**
     * Accepts sizes whose area is between 320*240 = 76800 and the Unity area, or exactly VGA. With
     * 1280x720 (921600), 1920x1080 is rejected and 640x480 accepted. Picture, video and preview
     * share one selector.
     */
    private fun configureBest(cameraView: CameraView, unityResolution: Size) {
        val chainSelector = SizeSelectors.or(
                SizeSelectors.and(
                        SizeSelectors.minArea(320 * 240),
                        SizeSelectors.maxArea(unityResolution.width * unityResolution.height)
                ),
                SizeSelectors.withFilter { size ->
                    isVgaResolution(size)
                }
        )

        cameraView.apply {
            setEngine(Engine.CAMERA1)
            setPictureSize(chainSelector)
            setVideoSize(chainSelector)
            setPreviewStreamSize(chainSelector)
        }
    }


    /**
     * Sizes, processor and listener are set before startView binds the view to the activity
     * lifecycle.
     */
    override fun startRunningSession(resolution: Size) {
        Creator.INSTANCE.compatActivity.addRotationListener(rotationChanged)

        configureBest(cameraView, resolution)

        cameraView.addFrameProcessor(giveFrameToUnity)
        cameraView.addCameraListener(cameraViewListener)
        runOnUiThread {
            startView(cameraView)
        }
    }

    /**
     * Held in a field so the same lambda reference is passed to add and remove.
     */
    private val rotationChanged: (Int) -> Unit = { angle: Int ->
        uiRotationDegrees =
                BestFullscreenActivity.rotationToLandscapeDegrees(angle)
    }

    override fun stopRunning() {
        Creator.INSTANCE.compatActivity.removeRotationListener(rotationChanged)

        cameraView.removeFrameProcessor(giveFrameToUnity)
        cameraView.removeCameraListener(cameraViewListener)
        runOnUiThread { stopView(cameraView) }
    }

    /**
     * Hidden, shifted 2 px left, sized 1x1 and inserted at index 0 of the content view, beneath
     * other children.
     */
    private fun startView(cameraView: CameraView) {
        cameraView.setVisible(false)
        cameraView.x = -2f

        Creator.INSTANCE.compatActivity.findViewById<ViewGroup>(android.R.id.content)!!
                .addView(cameraView, 0, ViewGroup.LayoutParams(1, 1))
        cameraView.setLifecycleOwner(Creator.INSTANCE.compatActivity)
    }

    /**
     * The lifecycle owner is cleared first so activity events no longer drive the view, then it is
     * closed and detached.
     */
    private fun stopView(cameraView: CameraView) {
        cameraView.setLifecycleOwner(null)
        cameraView.close()
        (cameraView.parent as? ViewGroup)?.removeView(cameraView)
    }

    /**
     * Switching facing is not supported; always reports failure.
     */
    override fun changeCamera(toFacing: CoreCamera.CameraFacing): Boolean {
        return false
    }

    override fun takePicture() {
        // Without photo callbacks there is no one to deliver to, so nothing is captured.
        photoCallbacks ?: return

        // The timeout job is kept on the listener so onPictureTaken can cancel it.
        if (!brokenInstance && cameraView.isOpened) {
            // send a blank picture instead if no snapshot arrives within 3 seconds
            cameraViewListener.pictureTakenTimeout = GlobalScope.launch {
                delay(3000L)

                cameraViewListener.sendFallbackPictureAsync()
            }

            cameraView.takePictureSnapshot()
        } else {
            cameraViewListener.sendFallbackPictureAsync()
        }
    }

    private val cameraViewListener: CameraViewListener =
            CameraViewListener()

    inner class CameraViewListener : CameraListener() {

        // Cancelled by onPictureTaken; cancelling it stops only the delay, not a fallback already
        // launched.
        var pictureTakenTimeout: Job? = null

        override fun onCameraError(exception: CameraException) {
            // The log flags connect, preview-start and disconnect failures as unrecoverable, yet
            // brokenInstance is set for every reason.
            Pog.w(TAG, exception,
                    "reason=" + exception.reason + " isUnrecoverable=${exception.reason == CameraException.REASON_FAILED_TO_CONNECT || exception.reason == CameraException.REASON_FAILED_TO_START_PREVIEW || exception.reason == CameraException.REASON_DISCONNECTED}"
            )

            brokenInstance = true
        }

        override fun onPictureTaken(result: PictureResult) {
            // Throws IllegalStateException if the snapshot is not JPEG.
            check(result.format == PictureFormat.JPEG)

            pictureTakenTimeout?.cancel()

            Pog.i(TAG, "captured $result should rotate by ${result.rotation}", result.size.width, result.size.height)
            // Copy and callback run on the Unity main thread, the same thread the fallback uses to
            // write photoBytesCopy.
            UnityApplication.runOnUnityMain {
                photoBytesCopy.putData(result.data)
                photoCallbacks?.onPhotoCaptured(photoBytesCopy.buffer, result.data.size, result.size.width, result.size.height, result.rotation)
            }
        }

        // Builds the JPEG on the IO dispatcher with quality 88 and reports rotation 0.
        fun sendFallbackPictureAsync(): Job {
            return GlobalScope.launch(Dispatchers.IO) {
                Pog.i(TAG, "sendFallbackPictureAsync to $photoCallbacks")

                val size = Size(640, 480)

                // blank 640x480 JPEG
                val outputStream = ByteArrayOutputStream()
                val bitmap =
                        Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 88, outputStream)
                bitmap.recycle()
                val pictureBytes = outputStream.toByteArray()

                UnityApplication.runOnUnityMain {
                    // Skips delivery if this fallback coroutine was cancelled by the time the
                    // Unity main thread runs it.
                    if (coroutineContext[Job]?.isCancelled != true) {
                        photoBytesCopy.putData(pictureBytes)
                        try {
                            photoCallbacks?.onPhotoCaptured(
                                photoBytesCopy.buffer,
                                pictureBytes.size,
                                size.width,
                                size.height,
                                0
                            )
                        } catch (wtf: Throwable) {
                            // Callback exceptions are logged here rather than thrown on the Unity
                            // main thread.
                            Pog.wtf(TAG, wtf)
                        }
                    }
                }
            }
        }
    }
}
