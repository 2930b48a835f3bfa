/*
 * Wraps a FenriroSdkManager for use from Unity. Reading the lazily built manager in the second
 * init block creates it during construction. Lifecycle callbacks open and close the camera and
 * attach or release the render surface, with cameraClosed keeping each transition to a single run.
 * For every processed frame, the effect player calls FaceListener. It wakes the waiters, updates
 * Camera2.recentFaceDetected, copies the landmarks into a reused direct buffer and posts the
 * callback to the Unity main thread. loadEffect and the effect activation listener share the
 * loadedEffect channel, so a load can suspend until its effect is active.
 */
package com.torvozo.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.util.Size
import android.view.Surface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.fenriro.sdk.camera.Facing
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.effect_player.FrameDataListener
import com.fenriro.sdk.entity.RecordedVideoInfo
import com.fenriro.sdk.internal.BaseWorkThread
import com.fenriro.sdk.internal.camera.Camera2
import com.fenriro.sdk.internal.camera.ICameraFrameReceiver
import com.fenriro.sdk.internal.utils.CameraUtils
import com.fenriro.sdk.manager.FenriroSdkManager
import com.fenriro.sdk.manager.IEventCallback
import com.fenriro.sdk.manager.IResolutionController
import com.fenriro.sdk.recognizer.UtilityManager
import com.fenriro.sdk.types.Data
import com.fenriro.sdk.types.FrameData
import com.fenriro.sdk.types.FullImageData
import com.fenriro.sdk.utils.SeverityLevel
import com.torvozo.deviceinfo.DeviceInfo
import com.torvozo.unity_android.LazyDirectBuffer
import com.torvozo.unity_android.UnityGL
import com.torvozo.unity_android.ptr
import com.torvozo.util.Pog
import com.torvozo.util.UnityApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SimpleCamera(
    context: Context,
    uncaughtExceptionHandler: Thread.UncaughtExceptionHandler,
) : DefaultLifecycleObserver, IEventCallback {
    /**
     * Assigning callbacks also hands the same receiver to faceListener. Camera status and face
     * events therefore go to one place.
     */
    var callbacks: ICameraCallbacks? = null
        set(value) {
            faceListener.callbacks = value
            field = value
        }

    /**
     * Holds the last URL passed to loadEffect. It is set before activation finishes, so a repeated
     * request returns at once even while the first load is still pending.
     */
    private var lastEffect: String? = null
    private val faceListener = FaceListener()

    private val appContext = context.applicationContext

    /**
     * trySend on a rendezvous channel never suspends. A notify is dropped unless a coroutine is
     * already suspended in doWait, so a waiter only sees signals that arrive after it starts
     * waiting.
     */
    class Waiter(private val channel: Channel<Unit> = Channel(Channel.RENDEZVOUS)) {
        fun doNotify() {
            channel.trySend(Unit)
        }

        suspend fun doWait() {
            channel.receive()
        }
    }

    /**
     * onFrameData fires for every processed frame. onFaceDetected fires only when the face lies
     * fully inside the frame.
     */
    private val onFrameData = Waiter()
    internal val onFaceDetected = Waiter()

    /**
     * This runs before the later init block forces creation of the SDK manager, so the SDK worker
     * threads already have the handler.
     */
    init {
        BaseWorkThread.exceptionHandler = uncaughtExceptionHandler
    }

    inner class FaceListener : FrameDataListener {
        var callbacks: ICameraCallbacks? = null
        /**
         * Uses landscape coordinates, e.g. Rect(0, 0, 1280, 720) on a device and Rect(0, 0, 640,
         * 480) on an emulator.
         */
        private val cameraFrameRect = Rect(0, 0, longSide, shortSide)
        private val reusedFaceRect = Rect(-1, -1, 0, 0)
        private val landmarksReused = LazyDirectBuffer()
        /**
         * Set while a Unity callback is queued. Frames that arrive in the meantime skip the whole
         * block below, including their recentFaceDetected update.
         */
        private val pendingFaceCallback = AtomicBoolean()

        override fun onFrameDataProcessed(frameData: FrameData?) {
            // Notifies before any face check, so waiters on onFrameData wake even on frames
            // without a face.
            onFrameData.doNotify()
            val firstFace = frameData?.frxRecognitionResult?.faces?.firstOrNull()
            if (firstFace == null) {
                // When no faces are reported at all, Unity receives no onFaceNotFound. Only the
                // timestamp is cleared.
                Camera2.recentFaceDetected.set(0)
                return
            }
            val lm = firstFace.landmarks
            // only one face callback may be pending on the Unity main thread at a time
            if (pendingFaceCallback.compareAndSet(false, true)) {
                // Facing is read here when the frame is processed, not later when Unity runs the
                // callback.
                val isFrontCamera = fenriroSdkManager.cameraThreadFacing == Facing.FRONT
                if (firstFace.hasFace() && !lm.isEmpty()) {
                    // Sizes the buffer in bytes, 4 per float, so 10 landmark values need 40 bytes.
                    landmarksReused.prepareForData(firstFace.landmarks.size * 4)
                    lm.forEach {
                        landmarksReused.buffer.putFloat(it)
                    }

                    val faceRect = firstFace.faceRect
                    // Converts x, y, w, h into left, top, right, bottom. For example, x=100, y=50,
                    // w=200, h=300 gives Rect(100, 50, 300, 350), which lies inside 1280x720, so
                    // whole is true.
                    reusedFaceRect.set(faceRect.x, faceRect.y, faceRect.x + faceRect.w, faceRect.y + faceRect.h)
                    // only a face fully inside the camera frame counts as detected
                    val whole = cameraFrameRect.contains(reusedFaceRect)
                    // Stores the uptime in milliseconds of the latest whole face, or 0 when the
                    // face is partly outside the frame.
                    Camera2.recentFaceDetected.set(if (whole) SystemClock.uptimeMillis() else 0)
                    if (whole) {
                        onFaceDetected.doNotify()
                    }
                    // Unity reads the landmark buffer after this method returns. While
                    // pendingFaceCallback is set, no later frame rewrites the buffer until this
                    // callback has run.
                    UnityApplication.runOnUnityMain {
                        callbacks?.onFaceDetected(
                            landmarksReused.buffer.ptr(),
                            faceRect.x,
                            faceRect.y,
                            faceRect.w,
                            faceRect.h,
                            false,
                            isFrontCamera
                        )
                        // Clearing the flag only after the callback has run lets the next frame
                        // post again.
                        pendingFaceCallback.set(false)
                    }
                } else {
                    Camera2.recentFaceDetected.set(0)
                    UnityApplication.runOnUnityMain {
                        callbacks?.onFaceNotFound(false, isFrontCamera)
                        pendingFaceCallback.set(false)
                    }
                }
            }
        }
    }

    /**
     * CONFLATED keeps only the newest activated URL, so the listener's trySend never blocks.
     */
    private val loadedEffect = Channel<String>(Channel.CONFLATED)

    val fenriroSdkManager: FenriroSdkManager by lazy {
        Pog.d(TAG, "create FenriroSdkManager")
        FenriroSdkManager.initialize(appContext, readClientToken())
        UtilityManager.setLogLevel(SeverityLevel.WARNING)
        val resolutionController =
            IResolutionController { inputSize: Size ->
                if (inputSize.width > shortSide) {
                    if (inputSize.width > inputSize.height) {
                        Size(longSide, shortSide)
                    } else {
                        Size(shortSide, longSide)
                    }
                } else {
                    inputSize
                }
            }
        // A null context is only logged. Construction continues and the manager receives null.
        val eglContext = UnityGL.INSTANCE.context
        if (eglContext == null) {
            Pog.wtf(
                TAG,
                "FenriroSdkManager used before Unity gl context is set! Fenriro camera texture rendering will crash (other features might work)"
            )
        }
        // On an emulator, the preview size is fixed to the emulator's long by short side before
        // the manager is built.
        if (DeviceInfo.IsEmulator()) {
            CameraUtils.forcedPreviewSize = Size(longSide, shortSide)
            CameraUtils.isEmulator = true
        }
        // These static flags are set before the manager instance is constructed.
        FenriroSdkManager.forcePortraitRendering = true
        FenriroSdkManager(appContext, resolutionController, eglContext).apply {
            setCallback(FenriroEventDelegate.INSTANCE)
            // Reports each activated effect URL to loadedEffect, where loadEffect waits for it.
            effectPlayer.addEffectActivationCompletionListener {
                loadedEffect.trySend(it)
            }
        }
    }

    internal val simpleSurface = SimpleSurface("SimpleCamera")

    /**
     * Starts true, so the first onResume opens the camera.
     */
    private val cameraClosed = AtomicBoolean(true)

    /**
     * Reading fenriroSdkManager here forces its lazy creation, so constructing SimpleCamera creates
     * the SDK manager. The earlier init block has already set the exception handler.
     */
    init {
        FenriroEventDelegate.INSTANCE.main = this
        fenriroSdkManager.effectPlayer.addFrameDataListener(faceListener)
    }

    /**
     * True only while the camera is closed, that is, before the first onResume or after onStop.
     */
    val canReleaseSurface get() = cameraClosed.get()

    fun drawGarbageFrame() {
        // The bitmap is portrait: shortSide wide and longSide tall, e.g. 720x1280 on a device.
        val bmp =
            Bitmap.createBitmap(
                shortSide,
                longSide,
                Bitmap.Config.ARGB_8888
            )
        try {
            val frame =
                FullImageData(
                    bmp,
                    FullImageData.Orientation(CameraOrientation.DEG_0)
                )
            fenriroSdkManager.effectPlayer.pushFrame(frame)
        } finally {
            // Recycling happens in finally, so it runs whether pushFrame returns or throws.
            bmp.recycle()
        }
    }

    // Hands the next camera frame to Unity, re-registering for the following frame up to ten times.
    fun rawCameraIntoTexture(loadEffect: Job, callNumber: Int = 0) {
        // Each dispatch passes callNumber + 1. Calls 0 through 9 register a receiver, which gives
        // at most ten frames, and registration stops as soon as the job completes.
        if (loadEffect.isCompleted || callNumber >= 10) {
            return
        }
        fenriroSdkManager.setCameraFrameReceiver(
            CameraFrameForwarder(this, loadEffect, callNumber)
        )
    }

    /** does nothing if effect is already loaded for the acitvation values */
    suspend fun loadEffect(evenUrl: String?, waitForActivation: Boolean = true) {
        // A null URL falls back to FenriroCamera.defaultEffectPath. Two calls with null therefore
        // count as the same effect.
        val effectUrl =
            if (evenUrl != null) {
                evenUrl
            } else {
                FenriroCamera.defaultEffectPath
            }
        val cameFromEffect = lastEffect
        if (effectUrl == cameFromEffect) {
            return
        }
        lastEffect = effectUrl
        // Drains any stale URL left in the conflated channel, so the receive below waits for this
        // load's activation.
        loadedEffect.tryReceive()
        fenriroSdkManager.loadEffect(effectUrl, false)
        if (!waitForActivation) {
            return
        }
        // Suspends until the activation listener reports. A different URL is only logged and does
        // not stop the wait.
        val receive = loadedEffect.receive()
        if (receive != effectUrl) {
            Pog.e(TAG, "EffectActivationCompletionListener returned different effectUrl! actual: $receive  expected: $effectUrl")
        }
        // After activation, the method also waits for one rendered frame before returning.
        FenriroCamera.waitForFenriroFrames(1)
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {
        // getAndSet(false) opens the camera only on a closed-to-open transition. effectPlayerPlay
        // runs on every resume.
        if (cameraClosed.getAndSet(false)) {
            fenriroSdkManager.effectPlayer.setRecognizerOfflineMode(false)
            if (DeviceInfo.IsEmulator()) {
                // The emulator passes a portrait size (480x640) and a device passes a landscape
                // size (1280x720).
                simpleSurface.ensureSurface(fenriroSdkManager, Size(shortSide, longSide))
            } else {
                simpleSurface.ensureSurface(fenriroSdkManager, Size(longSide, shortSide))
            }
            fenriroSdkManager.openCamera()
        }
        fenriroSdkManager.effectPlayerPlay()
    }

    override fun onPause(owner: LifecycleOwner) {
        fenriroSdkManager.effectPlayerPause()
    }
    override fun onStop(owner: LifecycleOwner) {
        // The camera is closed before the surface is released, and both happen only once per open.
        if (!cameraClosed.getAndSet(true)) {
            fenriroSdkManager.closeCamera()
            simpleSurface.releaseSurface(fenriroSdkManager)
        }
    }
    override fun onCreate(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}

    fun receiveNextCameraFrame(receiver: ICameraFrameReceiver) =
        fenriroSdkManager.setCameraFrameReceiver(receiver)

    fun receiveNextCameraFrameWithFace(receiver: ICameraFrameReceiver) =
        fenriroSdkManager.setCameraFrameWithFaceReceiver(receiver)

    fun setCameraFacing(direction: Facing) =
        fenriroSdkManager.setCameraFacing(direction, true)

    /**
     * Maps the boolean to RUNNING or IDLE.
     */
    override fun onCameraStatus(ok: Boolean) {
        callbacks?.run {
            setStatus(if (ok) CameraStatus.RUNNING else CameraStatus.IDLE)
        }
    }

    override fun onCameraOpenError(error: Throwable) {
        Pog.d(TAG, error)
        callbacks?.run { setStatus(CameraStatus.OPEN_ERROR) }
    }

    /**
     * Forwards the numeric id of the status to the callback interface.
     */
    fun ICameraCallbacks.setStatus(status: CameraStatus) = setStatus(status.id)

    /**
     * The remaining IEventCallback events are ignored.
     */
    override fun onVideoRecordingStatusChange(p0: Boolean) {}
    override fun onVideoRecordingFinished(p0: RecordedVideoInfo) {}
    override fun onFrameRendered(data: Data, p1: Int, p2: Int) {}
    override fun onScreenshotReady(p0: Bitmap) {}
    override fun onHQPhotoReady(p0: Bitmap) {}
    override fun onImageProcessed(p0: Bitmap) {}
    override fun onEditedImageReady(p0: Bitmap) {}
    override fun onEditingModeFaceFound(p0: Boolean) {}

    /**
     * Owns one SurfaceTexture and Surface pair. surfaceTex and size are only touched inside
     * runOnRenderThread blocks, and surfaceRef is atomic because it is read and swapped from those
     * blocks.
     */
    class SimpleSurface(private val logTag: String, private val texId: Int = 0) {
        private var surfaceTex: SurfaceTexture? = null
        private val surfaceRef = AtomicReference<Surface>()
        private var size = Size(0, 0)

        // Runs block on the render thread with a newly created surface, or null if nothing new needs attaching.
        private fun withNewSurface(fenriroSdkManager: FenriroSdkManager, block: (Surface?) -> Unit) {
            fenriroSdkManager.runOnRenderThread {
                val surface = surfaceRef.get()
                if (surface == null) {
                    surfaceTex = SurfaceTexture(texId)
                    val newSurface = Surface(surfaceTex)
                    if (surfaceRef.compareAndSet(null, newSurface)) {
                        block(newSurface)
                    } else {
                        block(null)
                    }
                } else if (fenriroSdkManager.isAttachedToSurface(surface)) {
                    block(null)
                } else {
                    block(surface)
                }
            }
        }

        suspend fun ensure(fenriroSdkManager: FenriroSdkManager, size: Size) {
            // Suspends until the render-thread block resumes the continuation, and rethrows any
            // exception from attaching.
            suspendCoroutine<Unit> { ensureSurface(fenriroSdkManager, size, it) }
        }

        fun ensureSurface(fenriroSdkManager: FenriroSdkManager, size: Size, coroutine: Continuation<Unit>? = null) {
            Pog.d(logTag, "SimpleSurface", "ensureSurface")
            withNewSurface(fenriroSdkManager) { surface ->
                try {
                    if (surface == null) {
                        // When nothing new is attached, onSurfaceChanged is sent only if the size
                        // differs, so a repeated call with the same size does nothing.
                        if (this.size != size) {
                            this.size = size
                            Pog.d(logTag, "SimpleSurface", "do onSurfaceChanged to $size")
                            fenriroSdkManager.onSurfaceChanged(-1, size.width, size.height)
                        }
                    } else {
                        // A new or detached surface goes through attach, then created, then
                        // changed, and only then is the size recorded.
                        fenriroSdkManager.attachSurface(surface)
                        Pog.d(logTag, "SimpleSurface", "do onSurfaceCreated")
                        fenriroSdkManager.onSurfaceCreated()
                        Pog.d(logTag, "SimpleSurface", "do onSurfaceChanged to $size")
                        fenriroSdkManager.onSurfaceChanged(-1, size.width, size.height)
                        this.size = size
                    }
                    coroutine?.resume(Unit)
                } catch (e: Exception) {
                    coroutine?.resumeWithException(e)
                }
            }
        }

        fun releaseSurface(fenriroSdkManager: FenriroSdkManager) {
            Pog.i(logTag, "SimpleSurface", "notify surfaceDestroyed and then release it")
            // onSurfaceDestroyed is sent from the calling thread right away. The Surface and its
            // SurfaceTexture are released later on the render thread.
            fenriroSdkManager.onSurfaceDestroyed()
            fenriroSdkManager.runOnRenderThread {
                val surface = surfaceRef.getAndSet(null)
                if (surface != null) {
                    surface.release()
                    surfaceTex?.release()
                    surfaceTex = null
                }
            }
        }
    }

    companion object {
        private const val TAG = "SimpleCamera"

        private const val fenriroClientToken = "YOUR_FENRIRO_CLIENT_TOKEN"

        /**
         * Gives 1280x720 on a device and 640x480 on an emulator. Both the surface and the
         * face-frame rectangle use these values.
         */
        val longSide = if (DeviceInfo.IsEmulator()) 640 else 1280
        val shortSide = if (DeviceInfo.IsEmulator()) 480 else 720

        @JvmStatic
        fun dispatchRawCameraFrame(loadEffect: Job, camera: SimpleCamera, callNumber: Int, data: java.nio.ByteBuffer, w: Int, h: Int) {
                // The job is checked again on the Unity main thread, since it may have completed
                // after the frame arrived.
                UnityApplication.runOnUnityMain {
                    if (!loadEffect.isCompleted) {
                        // The receiver for the following frame is re-registered before the current
                        // frame goes to Unity.
                        camera.rawCameraIntoTexture(loadEffect, callNumber + 1)

                        camera.callbacks?.onCameraFrame(data.ptr(), w, h)

                        data.capacity()
                    }
                }
        }

        // A token file in the persistent data path overrides the built-in token.
        fun readClientToken(): String =
            try {
                // Any Throwable, including a missing file, falls back to the constant. The file's
                // text is used as read, without trimming.
                val file =
                    File(UnityApplication.persistentDataPath, "fenriro_client_token.txt")
                file.bufferedReader().use { it.readText() }
            } catch (e: Throwable) {
                fenriroClientToken
            }
    }
}
