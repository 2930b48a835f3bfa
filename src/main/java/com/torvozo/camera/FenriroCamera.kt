/*
 * Drives a camera-and-effects SDK on behalf of a Unity host from one process-wide object. The
 * first call that needs the SDK starts a single setup job, prepareFenriro, on the Worker
 * dispatcher, and later calls wait for it through ensurePrepared. The setup job also creates the
 * SimpleCamera controller, which activate attaches to the host activity's lifecycle and release
 * detaches. The first effect is deferred: loadEffect only stores initialEffectPath until setup has
 * finished and the first frames are drawn, and a follow-up job then loads it. Frames go to Unity
 * on its main thread, and a fresh cameraSessionScope on each release drops callbacks from the
 * previous session.
 */
package com.torvozo.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.fenriro.sdk.camera.Facing
import com.fenriro.sdk.internal.camera.Camera2
import com.fenriro.sdk.manager.FenriroSdkManager
import com.fenriro.sdk.recognizer.UtilityManager
import com.fenriro.sdk.utils.SeverityLevel
import com.torvozo.deviceinfo.DeviceInfo
import com.torvozo.deviceinfo.DeviceQualityLevel
import com.torvozo.unity_android.ptr
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.startSingleThread
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Call methods on this class to affect if and how the camera is used.
 */
object FenriroCamera : ICamera {
    private const val TAG = "FenriroCamera"
    /**
     * Created on first use from the SDK render thread's handler, and the !! throws if that handler
     * is still null; waitForFenriroFrames is the only user.
     */
    private val renderThreadDispatcher by lazy { unsafeFenriroSdkManager.renderThread.handler!!.asCoroutineDispatcher() }

    /**
     * Worker pairs one named dispatcher with a SupervisorJob scope, so a failing coroutine does
     * not cancel its siblings but does set didError.
     */
    object Worker {
        private const val threadName = "FenriroCamera-g4g"
        /**
         * The dispatcher is created on the first launch, and the setup block raises that thread to
         * foreground priority.
         */
        private val workerDispatcher by lazy {
            GlobalScope.startSingleThread(threadName) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)
            }
        }

        /**
         * Set only by the exception handler and never cleared here, so once set it lasts for the
         * life of the process.
         */
        private var didError = false
        /**
         * Reports the failure to callbacks on the Unity main thread with the flag true, then
         * cancels the failed coroutine's context; anything thrown while reporting is swallowed.
         */
        private val workerScope = CoroutineScope(SupervisorJob()) + CoroutineExceptionHandler { f, t ->
            didError = true
            try {
                Pog.i(TAG, "CoroutineExceptionHandler")
                UnityApplication.runOnUnityMain {
                    FenriroCamera.callbacks?.onException(
                        UnityApplication.exceptionToReadableString(t),
                        true
                    )
                }
                f.cancel()
            } catch (e: Throwable) {
                // failures while reporting the error are ignored
            }
        }

        /**
         * Once a worker coroutine has failed, launches with [orOnError] set are skipped
         * and an already completed job is returned.
         */
        fun launch(orOnError: Boolean = true, block: suspend CoroutineScope.() -> Unit): Job =
            if (!didError || !orOnError) workerScope.launch(
                context = workerDispatcher,
                block = block
            ) else Job().apply { complete() }
    }

    /**
     * Written by loadEffect before the SDK is ready, filled from defaultEffectPath during setup if
     * still null, and read by the follow-up job in tryEnsureSetup.
     */
    var initialEffectPath: String? = null

    /**
     * demoAppActivity takes precedence over the Unity context whenever it is set.
     */
    val appContext: Context
        get() = demoAppActivity ?: UnityApplication.appContext

    internal val appActivity: ComponentActivity
        get() {
            return demoAppActivity ?: UnityApplication.unityActivity
        }

    /**
     * Must be set before lazyController is first read, because SimpleCamera captures appActivity
     * only when it is created.
     */
    var demoAppActivity: ComponentActivity? = null


    /**
     * Computed once from the SDK resource base, so with a base of "/res" the value is
     * "/res/effects/clear_background"; LazyThreadSafetyMode.NONE allows two threads reading it for
     * the first time to each compute it.
     */
    internal val clearBackgroundEffectPath: String by lazy(LazyThreadSafetyMode.NONE) {
        Uri.parse(FenriroSdkManager.getResourcesBase()).buildUpon()
            .appendPath("effects")
            .appendPath("clear_background")
            .build().path!!
    }
    /**
     * Falls back to the plain clear_background directory when deviceSupportsRetouchEffects is
     * false, so this path can equal clearBackgroundEffectPath.
     */
    internal val clearBackgroundBeautyEffectPath: String by lazy(LazyThreadSafetyMode.NONE) {
        Uri.parse(FenriroSdkManager.getResourcesBase()).buildUpon()
            .appendPath("effects")
            .appendPath(
                if (deviceSupportsRetouchEffects()) {
                    "clear_background_beauty"
                } else {
                    "clear_background"
                }
            )
            .build().path!!
    }

    /**
     * Read again on every access and logged each time; Trash and Okay map to the plain effect,
     * while Good and Ultra map to the beauty variant.
     */
    internal val defaultEffectPath: String
        get() {
            val level = DeviceInfo.GetPreferredQualityLevel(appContext)
            Log.i(TAG, "preferred quality level: ${level.name}")
            return when(level) {
                DeviceQualityLevel.Trash -> {
                    clearBackgroundEffectPath }
                DeviceQualityLevel.Okay -> {
                    clearBackgroundEffectPath }
                DeviceQualityLevel.Good -> {
                    clearBackgroundBeautyEffectPath }
                DeviceQualityLevel.Ultra -> {
                    clearBackgroundBeautyEffectPath }
            }
        }

    /**
     * Assigned once in tryEnsureSetup, and isInitialized follows Job.isCompleted, which is also
     * true if the job failed or was cancelled.
     */
    var prepareFenriro: Job? = null
    val isInitialized: Boolean get() = prepareFenriro?.isCompleted == true

    /**
     * Reading this creates lazyController if it does not exist yet.
     */
    val unsafeFenriroSdkManager: FenriroSdkManager get() = lazyController.fenriroSdkManager

    // completed once the first camera frames have been drawn
    val cameraIsDrawn = Job()

    /**
     * streamPtr is the native address from buff.ptr() and streamSize is the buffer's capacity.
     */
    interface IUnityCameraFrameReceiver {
        fun receiveCameraFrame(streamPtr: Long, streamSize: Int, width: Int, height: Int)
    }

    /**
     * The session Job is captured when the request is made, so a release before the frame arrives
     * makes forwardCameraFrame drop it.
     */
    @Unity @Suppress("unused")
    @JvmStatic
    fun getLatestCameraFrame(
        receiver: IUnityCameraFrameReceiver
    ) {
        val scope = cameraSessionScope
        lazyController.receiveNextCameraFrame { buff, w, h -> forwardCameraFrame(scope, receiver, buff, w, h) }
    }

    @JvmStatic
    fun forwardCameraFrame(scope: Job, receiver: IUnityCameraFrameReceiver, buff: java.nio.ByteBuffer, w: Int, h: Int) {
            // The cancellation is checked when the frame arrives, not when the Unity main thread
            // later runs the delivery.
            if (scope.isCancelled) return
            UnityApplication.runOnUnityMain {
                receiver.receiveCameraFrame(
                    buff.ptr(),
                    buff.capacity(),
                    w,
                    h
                )
                buff.capacity()
            }
    }

    /**
     * After a frame arrives, waits up to 100 ms for onFaceDetected and delivers on success; on
     * timeout it requests a new frame. For example, attempts 1 and 2 time out and retry, and when
     * attempt 3 times out the third frame is delivered without face confirmation.
     */
    @Unity @Suppress("unused")
    @JvmStatic
    @JvmOverloads
    fun getNextCameraFrameWithFace(
        receiver: IUnityCameraFrameReceiver,
        attemptNumber: Int = 1
    ) {
        val scope = cameraSessionScope
        lazyController.receiveNextCameraFrameWithFace { buff, w, h ->
            if (scope.isCancelled) return@receiveNextCameraFrameWithFace
            // The wait runs as a child of the session Job, so release cancels it with a plain
            // CancellationException, which neither retries nor delivers.
            CoroutineScope(scope).launch {
                withTimeout(100) {
                    lazyController.onFaceDetected.doWait()
                    Pog.d(TAG, "getNextCameraFrameWithFace: face confirmed")
                    UnityApplication.runOnUnityMain {
                        receiver.receiveCameraFrame(
                            buff.ptr(),
                            buff.capacity(),
                            w,
                            h
                        )
                        buff.capacity()
                    }
                }
            }.invokeOnCompletion {
                // Only a timeout takes this branch; success and release-driven cancellation end
                // here without further work.
                if (it is TimeoutCancellationException) {
                    if (attemptNumber < 3) {
                        Pog.d(TAG, "getNextCameraFrameWithFace: No face redetected in 100ms, retrying...")
                        getNextCameraFrameWithFace(receiver, attemptNumber + 1)
                    } else {
                        Pog.i(TAG, "getNextCameraFrameWithFace: face in frame not confirmed (3 failed attempts). There is a change the frame contains no faces.")
                        UnityApplication.runOnUnityMain {
                            receiver.receiveCameraFrame(
                                buff.ptr(),
                                buff.capacity(),
                                w,
                                h
                            )
                            buff.capacity()
                        }
                    }
                }
            }
        }
    }

    /**
     * Matched exactly and case-sensitively against Build.MODEL, and only consulted on API 28.
     */
    private val crashingModelsAndroid9 = arrayOf(
        "POCOPHONE F1",
        "702SO",
        "MI 8",
        "ASUS_X017D",
        "POCO F1",
        "801SO",
        "SOV37"
    )

    /**
     * Retouch effects are disabled on the Android 9 models listed in [crashingModelsAndroid9].
     */
    fun deviceSupportsRetouchEffects(): Boolean {
        // API 29 and newer return true, API 28 returns true unless the model is listed, and
        // anything older returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
                && !crashingModelsAndroid9.contains(Build.MODEL))
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * @param level  DEBUG = 3
     *               INFO = 4
     *               WARNING = 5
     *               ERROR = 6
     */
    @JvmStatic
    fun setFenriroLogLevel(level: Int) {
        // Accepts the android.util.Log priority constants 3 to 6 and throws for any other value,
        // such as 2 (VERBOSE).
        when (level) {
            Log.DEBUG -> UtilityManager.setLogLevel(SeverityLevel.DEBUG)
            Log.INFO -> UtilityManager.setLogLevel(SeverityLevel.INFO)
            Log.WARN -> UtilityManager.setLogLevel(SeverityLevel.WARNING)
            Log.ERROR -> UtilityManager.setLogLevel(SeverityLevel.ERROR)
            else -> throw IllegalStateException("Invalid log level: $level")
        }
    }

    var callbacks: ICameraCallbacks? = null

    /**
     * The order is fixed: wait for setup, attach callbacks, send the output texture, let
     * BackEffectPlayer finish pending work, then add the observer on the main thread. Joining
     * keeps this worker coroutine open until the observer is registered, and addObserver replays
     * events up to the activity's current state.
     */
    override fun activate(callbacks: ICameraCallbacks, texture: Int) {
        Worker.launch {
            val ctrlObj = ensurePrepared()
            ctrlObj.callbacks = callbacks
            ctrlObj.fenriroSdkManager.sendSetOutputTexture(texture)

            BackEffectPlayer.awaitPendingWork(TAG)

            MainScope().launch {
                appActivity.lifecycle.addObserver(ctrlObj)
            }.join()
        }
    }

    /**
     * Launched with orOnError false so it runs even after a worker failure. The session Job is
     * swapped before anything else so frames in flight are dropped, and callback is posted on
     * every successful path.
     */
    override fun release(callback: Runnable) {
        Worker.launch(false) {
            try {
                val oldCameraSessionScope = cameraSessionScope
                cameraSessionScope = Job()

                oldCameraSessionScope.cancel()
                // The condition holds when setup was never started or is still running, and in
                // that case only the callback is posted.
                if (prepareFenriro?.isCompleted != true) {
                    UnityApplication.unityMainHandler?.post(callback)
                    return@launch
                }

                val lastState = lazyController.let { fenriroController ->
                    fenriroController.fenriroSdkManager.runOnRenderThread {
                        fenriroController.fenriroSdkManager.setOutputTexture(0)
                        UnityApplication.unityMainHandler?.post(callback)
                    }

                    withContext(Dispatchers.Main) {
                        appActivity.lifecycle.removeObserver(fenriroController)

                        appActivity.lifecycle.currentState
                    }.also {
                        BackEffectPlayer.awaitPendingWork(TAG)
                    }
                }

                val fenriroController = lazyController

                // step the controller down from the state the activity was in
                if (lastState.isAtLeast(Lifecycle.State.RESUMED)) {
                    fenriroController.onPause(appActivity)
                    fenriroController.onStop(appActivity)
                } else if (lastState.isAtLeast(Lifecycle.State.STARTED)) {
                    fenriroController.onStop(appActivity)
                }

            } catch (t: Throwable) {
                // Errors are reported here rather than rethrown, so they never reach Worker's
                // handler or set didError.
                UnityApplication.reportPluginError(t)
            }
        }
    }

    /**
     * Without camera permission the request is silently ignored; 0 selects FRONT, 1 selects BACK
     * and any other value NONE.
     */
    override fun setCameraFacing(id: Int) {
        if (!hasCameraPermission()) return

        val direction = when (id) {
            0 -> Facing.FRONT
            1 -> Facing.BACK
            else -> Facing.NONE
        }
        Worker.launch {
            val ctrlObj = ensurePrepared()
            ctrlObj.setCameraFacing(direction)
        }
    }

    /**
     * completion runs in finally on both paths, but if Worker skips the launch after an earlier
     * error it never runs.
     */
    override fun loadEffect(effectDirectoryPath: String?, completion: Runnable?) {
        Worker.launch {
            try {
                // Before the SDK is ready each call overwrites the stored path; a stored null is
                // replaced by defaultEffectPath if setup has not yet reached that step.
                if (prepareFenriro?.isCompleted != true || !cameraIsDrawn.isCompleted) {
                    // loaded once setup has finished and the camera is drawn
                    initialEffectPath = effectDirectoryPath
                    return@launch
                }
                ensurePrepared()
                    .loadEffect(effectDirectoryPath)
            } finally {
                completion?.run()
            }
        }
    }

    /**
     * The thread-death handler logs through Worker with orOnError false, so it still runs after
     * other worker coroutines have failed.
     */
    val lazyController: SimpleCamera by lazy {
        Pog.d(TAG, "create FenriroController")
        SimpleCamera(
            appActivity,
            { thread, ex ->
                try {
                    val threadName = thread.name ?: "(null)"
                    val threadId = thread.id
                    Worker.launch(false) {
                        Pog.wtf(
                            TAG,
                            ex,
                            "This was not caught, so the thread '$threadName' (id: $threadId) has died."
                        )
                    }
                } catch (t: Throwable) {}
            }
        )
    }

    /**
     * Replaced by release, and captured by the frame methods to decide whether a late frame still
     * belongs to a live session.
     */
    private var cameraSessionScope = Job()

    /**
     * Job.join does not rethrow, so the controller is returned even when the setup job failed.
     */
    internal suspend fun ensurePrepared(): SimpleCamera {
        tryEnsureSetup()
        prepareFenriro?.join()
        return lazyController
    }

    /**
     * Wait until the SDK is ready to receive commands.
     */
    suspend fun ensureSetup() {
        tryEnsureSetup()
        // Non-null here because tryEnsureSetup always assigns prepareFenriro when it is null.
        prepareFenriro!!.join()
    }

    /**
     * Synchronization ensures concurrent first callers start only one setup job. It returns "setup
     * started..." on that first call, "setup in progress" while the job runs, and null afterwards.
     */
    @Synchronized
    override fun tryEnsureSetup(): String? {
        if (prepareFenriro == null) {
            prepareFenriro = Worker.launch {
                FenriroSdkManager.initialize(
                    appContext,
                    SimpleCamera.readClientToken()
                )
                if (initialEffectPath == null)
                    initialEffectPath = defaultEffectPath

                // Fired from the camera side on the first frame, it reposts to Worker, waits for
                // two drawn SDK frames, and then completes cameraIsDrawn.
                Camera2.onFirstCameraFrame = Runnable {
                    Worker.launch {
                        waitForFenriroFrames(2)
                        Pog.d(TAG, "Camera is drawn. cameraIsDrawn triggering loadEffect now")
                        cameraIsDrawn.complete()
                    }
                }

                lazyController.fenriroSdkManager
            }

            // Because it waits on both cameraIsDrawn and prepareFenriro, the loadEffect call below
            // passes its guard and loads initialEffectPath for real.
            Worker.launch {
                cameraIsDrawn.join()
                prepareFenriro?.join()
                loadEffect(initialEffectPath, null)
            }

            return "setup started..."
        } else if (prepareFenriro?.isCompleted != true) {
            return "setup in progress"
        }
        return null
    }


    /**
     * One shared waiter and one reused Runnable serve every waitForFenriroFrames call.
     */
    val nextFrameDrawn = SimpleCamera.Waiter()
    val nextFrameDrawnNotify = Runnable {
        nextFrameDrawn.doNotify()
    }

    /**
     * frameCount must be between 1 and 99. The loop runs on the render thread and sets the
     * next-frame hook again before each wait, so a count of 2 sets it twice and waits twice.
     */
    internal suspend fun waitForFenriroFrames(frameCount: Int) {
        require(frameCount > 0)
        require(frameCount < 100)
        withContext(renderThreadDispatcher) {
            for (i in 0 until frameCount) {
                unsafeFenriroSdkManager.renderThread.onNextFrameDrawn = nextFrameDrawnNotify
                nextFrameDrawn.doWait()
            }
        }
    }
}
