/*
 * Drives a camera through the legacy android.hardware.Camera API and hands its preview frames to
 * callbacks.onFrame on the Unity main thread. The companion builds an instance, trying the front
 * lens before the back one. startRunningSession, on the UI thread, opens the camera with NV21
 * preview, queues two callback buffers, stores the camera in mCamera and attaches a SurfaceView
 * whose surface callback starts or stops the preview. Each frame is copied into one of two pooled
 * buffers, which returns to the pool after onFrame. stopRunning releases the camera and detaches
 * the view.
 */
package com.torvozo.corecamera

import android.graphics.ImageFormat
import android.hardware.Camera
import android.util.Log
import android.util.Size
import android.view.SurfaceView
import android.view.ViewGroup
import com.torvozo.constants.AppConstants
import com.torvozo.unity_android.BufferPool
import com.torvozo.unity_android.ptr
import com.torvozo.util.Pog
import com.torvozo.util.SurfaceCallback
import com.torvozo.util.Time
import com.torvozo.util.UnityApplication
import com.torvozo.util.addSurfaceCallback
import kotlin.math.ceil

@SuppressWarnings("deprecation")
class CoreCameraDeprecated(
    lensFacing: CameraFacing, callbacks: IFrameCallbacks,
) : CoreCamera(lensFacing, callbacks) {

    companion object: CameraCreator {
        private const val TAG = "CoreCameraDeprecated"

        @JvmStatic
        override fun create(callbacks: IFrameCallbacks): CoreCamera {
            // getCamera turns any constructor exception into null, so the back lens is tried next;
            // if both fail, the !! throws.
            return getCamera(CameraFacing.FRONT, callbacks)
                ?: getCamera(CameraFacing.BACK, callbacks)!!
        }

        private fun getCamera(
            facing: CameraFacing,
            callbacks: IFrameCallbacks
        ): CoreCameraDeprecated? {
            return try {
                CoreCameraDeprecated(facing, callbacks)
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                null
            }
        }
    }

    override fun didToggleFaceDetection(enable: Boolean) = Unit

    override fun changeCamera(toFacing: CameraFacing): Boolean {
        return false
    }

    /**
     * YV12 pads each row to a multiple of 16 bytes. For example, width 100 and height 10 give
     * stride 112 and chroma stride 64 (56 rounded up), so 1120 + 2 × 320 = 1760 bytes. Other
     * formats use width × height × bits / 8; NV21 at 640×480 is 12 bits per pixel, giving 460800
     * bytes.
     */
    private fun numBytesPerFrame(parameters: Camera.Parameters): Int {
        if (parameters.previewFormat == ImageFormat.YV12) {
            val width: Int = parameters.previewSize.width
            val height: Int = parameters.previewSize.height
            val stride = ceil(width / 16.0).toInt() * 16
            val cStride = ceil(stride / 2 / 16.0).toInt() * 16
            val frameSize = stride * height
            val qFrameSize = cStride * height / 2
            return frameSize + qFrameSize * 2
        } else {
            return (parameters.previewSize.width * parameters.previewSize.height *
                    ImageFormat.getBitsPerPixel(parameters.previewFormat) / 8)
        }
    }

    /**
     * Only two output buffers exist, so a frame that arrives while both are still with Unity is
     * dropped.
     */
    val frameDoubleBuffer = BufferPool(2)

    private fun openCamera(cameraId: Int, size: Size): Camera {
        return Camera.open(cameraId).also {
            // If configuring fails, the opened camera is released before rethrowing, so the device
            // is not left held.
            try {
                val parameters = it.parameters
                parameters.setPictureSize(size.width, size.height)
                parameters.setPreviewSize(size.width, size.height)
                parameters.previewFormat = ImageFormat.NV21
                val previewFpsRange = IntArray(2)
                parameters.getPreviewFpsRange(previewFpsRange)
                Pog.i(
                    TAG,
                    "getPreviewFpsRange = ${previewFpsRange.joinToString()}",
                    "supportedPreviewFpsRange = ${parameters.supportedPreviewFpsRange.joinToString { range -> range!!.joinToString() }}",
                    )
                // Edits to the fetched parameters take effect only when they are assigned back
                // here.
                it.parameters = parameters
            } catch (e: Throwable) {
                it.release()
                throw e
            }
        }
    }

    private val surfaceView = SurfaceView(Creator.INSTANCE.compatActivity).apply {
        // With no camera yet the callback does nothing; otherwise a null surface stops the preview
        // and a live one binds the holder and starts it. Failures are only logged.
        addSurfaceCallback(SurfaceCallback(null, { surface, _, _, _ ->

            val camera = this@CoreCameraDeprecated.mCamera ?: return@SurfaceCallback
            runCatching {
                if (surface == null) {
                    camera.stopPreview()
                    camera.setPreviewDisplay(null)
                } else {
                    camera.setPreviewDisplay(holder)
                    camera.startPreview()
                }
            }.onFailure { Pog.w(TAG, it) }
        }))
    }

    private fun startView(view: SurfaceView) {
        if (debug_surfaceOnlyNeverOnFrame || AppConstants.noUnity) {
            Creator.INSTANCE.compatActivity.findViewById<ViewGroup>(android.R.id.content)!!
                .addView(view, 80, 60)
        } else {
            view.x = -1f // 1x1 view placed just off the left edge
            // Index 0 puts the 1×1 view first among the content's children.
            Creator.INSTANCE.compatActivity.findViewById<ViewGroup>(android.R.id.content)!!
                .addView(view, 0, ViewGroup.LayoutParams(1, 1))
        }
    }

    private fun stopView(view: SurfaceView) {
        (surfaceView.parent as? ViewGroup)?.removeView(view)
    }

    private var mCamera: Camera? = null

    override fun startRunningSession(resolution: Size) {
        runOnUiThread {
            runCatching {
                // FRONT picks the last camera index and every other facing picks index 0.
                val cameraIndex = when (lensFacing) {
                    CameraFacing.FRONT -> Camera.getNumberOfCameras() - 1
                    else -> 0
                }
                val camera = openCamera(
                    cameraId = cameraIndex,
                    size = resolution
                ).apply {
                    if (!debug_surfaceOnlyNeverOnFrame) {
                        val bytesPerFrame = numBytesPerFrame(parameters)
                        // setPreviewCallbackWithBuffer fills only queued arrays, so two arrays let
                        // the camera fill one while the other is being copied.
                        addCallbackBuffer(ByteArray(bytesPerFrame))
                        addCallbackBuffer(ByteArray(bytesPerFrame))

                        setPreviewCallbackWithBuffer { data, camera ->
                            if (data == null) {
                                return@setPreviewCallbackWithBuffer
                            }
                            val outBuffer = frameDoubleBuffer.tryDequeue()
                            // The array goes back to the camera unused, and this frame is skipped.
                            if (outBuffer == null) {
                                // frameDoubleBuffer is depleted.
                                camera.addCallbackBuffer(data) // return for later attempt
                                return@setPreviewCallbackWithBuffer
                            }

                            // Copying into the pooled buffer lets the camera array be requeued at
                            // once, without waiting for the Unity thread.
                            outBuffer.putData(data)
                            camera.addCallbackBuffer(data) // return immediately

                            val width = camera.parameters.previewSize.width
                            val height = camera.parameters.previewSize.height
                            UnityApplication.runOnUnityMain {
                                val startMicros = Time.uptimeMicros()
                                callbacks.onFrame(
                                    outBuffer.buffer.ptr(),
                                    width,
                                    height,
                                    180,
                                    (lensFacing == CameraFacing.FRONT)
                                )
                                // The buffer returns to the pool only after onFrame has finished
                                // with its pointer.
                                frameDoubleBuffer.tryEnqueue(outBuffer)
                                Measurement.frameWasProcessed(startMicros)
                                    ?.let { Log.d(TAG, it) }
                            }
                        }
                    }
                }
                // mCamera is set before the view is added, so the surface callback started by
                // attaching the view finds the camera.
                mCamera = camera
                startView(surfaceView)
            }.onFailure {
                Pog.e(TAG, it)
            }
        }
    }

    override fun stopRunning() {
        runOnUiThread {
            runCatching {
                mCamera?.release()
                // Clearing mCamera before removing the view makes any later surface callback
                // return early instead of using the released camera.
                mCamera = null
                stopView(surfaceView)
            }.onFailure {
                Pog.e(TAG, it)
            }
        }
    }

    override fun takePicture() {
    }
}
