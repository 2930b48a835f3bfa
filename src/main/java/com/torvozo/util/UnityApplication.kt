/*
 * Bridges Android and the Unity player by exposing static entry points that Unity calls, such as
 * storage paths, battery temperature, asset bytes and orientation, and by sending messages back to
 * Unity through UnitySendMessage. init() must run first, on the thread named "UnityMain". It
 * records that thread's looper and handler, which runOnUnityMain and UnityMainExecutor later use
 * to post work onto it. Messages for the listener game object can wait in
 * sendMessageToPluginListener until Unity calls onNativePluginListenerReady. Most members read
 * UnityPlayer.currentActivity, so they need a running BestFullscreenActivity.
 */
package com.torvozo.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.Surface
import android.widget.Toast

import com.bugsnag.android.BugsnagUnityExtensions
import com.torvozo.BestFullscreenActivity
import com.torvozo.app_bundle.FeatureDelivery
import com.torvozo.constants.AppConstants
import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File
import java.lang.reflect.Field
import java.nio.ByteBuffer
import java.util.concurrent.Executor

import androidx.core.content.ContextCompat

/**
 * The "deep" Unity integration, built on [UnityPlayer] running in [BestFullscreenActivity].
 *
 * Exceptions are reported to Unity via [sendMessage] and [nativePluginListener]
 */
@Unity
@Suppress("unused", "UNUSED_PARAMETER")
object UnityApplication {
    const val nativePluginListener = "NativePluginListener"

    /**
     * Accessing this before init() throws, because UnityMainExecutor reads unityMainHandler when
     * it is constructed.
     */
    val unityMainThread: Executor by lazy {
        UnityMainExecutor()
    }
    private var unityMain: Looper? = null
    var unityMainHandler: Handler? = null // not lateinit because used in runOnUnityMain
    /**
     * Set once by init() from Process.myTid() and passed to Bugsnag's Unity setup.
     */
    var unityMainThreadId: Int? = null
        private set

    /**
     * Uses the external cache dir when it is available and falls back to the internal cacheDir
     * when getExternalCacheDir returns null.
     */
    val temporaryCachePath: File by lazy {
        unityActivity.applicationContext.let { appContext ->
            appContext.externalCacheDir ?: appContext.cacheDir
        }
    }
    val persistentDataPath: File by lazy {
        unityActivity.applicationContext.let { appContext ->
            appContext.getExternalFilesDir(null) ?: appContext.filesDir
        }
    }
    /**
     * getDeclaredField only finds a field declared directly on the activity's runtime class, not
     * one inherited from a superclass.
     */
    private val mUnityPlayerField: Field by lazy {
        unityActivity::class.java.getDeclaredField("mUnityPlayer")
    }
    /**
     * Read from the activity that is current at first access and cached from then on.
     */
    val mUnityPlayer: UnityPlayer by lazy {
        mUnityPlayerField.get(unityActivity) as UnityPlayer
    }

    /**
     * One-shot flag that init() completes, so any later call to init() returns early.
     */
    private val initialized = Job()
    private val isInitialized get() = initialized.isCompleted

    /**
     * sendMessageToPluginListener waits on this job and onNativePluginListenerReady completes it.
     */
    val nativePluginListenerReady = Job()

    /**
     * Set only by a failed readAllBytesFromAssets, as "<exception class> <message>", and never
     * cleared, so getLastIOError can return an error from an earlier call.
     */
    var lastError: String? = null

    @JvmStatic
    fun reportPluginError(ex: Throwable) = reportPluginError(exceptionToReadableString(ex))

    @JvmStatic
    fun reportPluginError(message: String) {
        sendMessage(nativePluginListener, "ReportNativeError", message)
    }

    @JvmStatic
    fun reportPluginWarning(ex: Throwable) = reportPluginWarning(exceptionToReadableString(ex))

    fun reportPluginWarning(message: String) {
        sendMessage(nativePluginListener, "ReportNativeWarning", message)
    }

    /**
     * Copies the bytes from position to limit and moves the position to the limit, so a second
     * call on the same buffer gives an empty array.
     */
    @JvmStatic
    fun ConvertByteBuffer(buffer: ByteBuffer) = ByteArray(buffer.remaining()).also { buffer.get(it) }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun GetBatteryTemperatureDeciCelsius(): Int {
        // Registering a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent; from Android 13 on, the ContextCompat overload with an
        // export flag is used.
        val batteryStatus = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> ContextCompat.registerReceiver(unityActivity, null, IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED)
            else -> unityActivity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }
        // The value is in tenths of a degree, so 312 means 31.2 °C; Int.MIN_VALUE is returned when
        // the intent or the extra is missing.
        return batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
            ?: Int.MIN_VALUE
    }

    /**
     * Always internal storage, unlike persistentDataPath, which prefers external storage.
     */
    @JvmStatic
    fun GetHiddenPersistentPath(): String {
        return unityActivity.filesDir.absolutePath
    }

    @JvmStatic
    fun GetHiddenTemporaryCachePath(): String {
        return unityActivity.cacheDir.absolutePath
    }

    @JvmStatic
    fun ShowToast(message: String) {
        unityActivity.runOnUiThread {
            Toast.makeText(unityActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Order matters here: the handler is assigned before initialized completes, and the rotation
     * listener is registered last.
     */
    @JvmStatic
    fun init() {
        if (isInitialized) {
            Log.w(
                "UnityApp",
                "init() has already been called once"
            )
            return
        }
        // Throws IllegalStateException on any other thread, because the looper captured next must
        // belong to Unity's main thread.
        check(Thread.currentThread().name == "UnityMain") { "UnityApplication.init() must be called on Unity's main thread, the calling thread is ${Thread.currentThread()}" }
        unityMainThreadId = Process.myTid()
        unityMain = checkNotNull(Looper.myLooper())
        unityMainHandler = Handler(unityMain!!)
        initialized.complete()
        // Runs on the IO dispatcher, and runCatching swallows any failure so it cannot break
        // init().
        GlobalScope.launch(Dispatchers.IO) {
            // best effort
            runCatching {
                BugsnagUnityExtensions.unityInit(checkNotNull(unityMainThreadId))
            }
        }

        // Runs on the Android main thread, after init() has returned.
        Handler(Looper.getMainLooper()).post {
            FeatureDelivery.initMlKit()
            // Only in builds with logging on, a broadcast can call into Unity; "method" is
            // required, "argument" defaults to empty, "gameObject" defaults to
            // NativePluginListener, and failures go to Pog.wtf.
            if (BuildType.INSTANCE.logging) {
                appContext.let { appContext ->
                    val unityBroadcastReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            try {
                                val method = intent.getStringExtra("method") ?: throw IllegalArgumentException("Method is required")
                                val argument = intent.getStringExtra("argument") ?: ""
                                val gameObject = intent.getStringExtra("gameObject") ?: "NativePluginListener"
                                UnityPlayer.UnitySendMessage(gameObject, method, argument)
                            } catch (t: Throwable) {
                                Pog.wtf("onReceive", t)
                            }
                        }
                    }
                    IntentFilter("g4g.cos.action.UnitySendMessage").let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From Android 13 on, a receiver registered at runtime must declare
                            // whether it is exported.
                            ContextCompat.registerReceiver(appContext, unityBroadcastReceiver, it, ContextCompat.RECEIVER_EXPORTED)
                        } else {
                            appContext.registerReceiver(unityBroadcastReceiver, it)
                        }
                    }
                }
            }
        }

        // Ignores any rotation callback that arrives before addRotationListener has returned.
        var inited = false
        unityActivity.addRotationListener {
            if (!inited) return@addRotationListener
            // Posts rotation changes to the Unity thread as names; for example ROTATION_90 becomes
            // "LandscapeLeft".
            runOnUnityMain {
                sendMessage(
                    "NativePluginListener", "OnOrientationChanged",
                    getOrientationString(it)
                )
            }
        }
        inited = true
    }

    @Unity
    @JvmStatic
    fun onNativePluginListenerReady() {
        nativePluginListenerReady.complete()
    }

    /**
     * Because the coroutine starts undispatched, the send runs on the caller's thread if the
     * listener is already ready; otherwise it resumes later on Dispatchers.Default.
     */
    @JvmStatic
    @JvmOverloads
    fun sendMessageToPluginListener(methodName: String, argument: String = "") {
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            nativePluginListenerReady.join()
            sendMessage(nativePluginListener, methodName, argument)
        }
    }

    /**
     * Returns the whole asset as a direct buffer whose position put leaves at bytes.size. On any
     * failure it returns null and records lastError.
     */
    @Unity
    @JvmStatic
    fun readAllBytesFromAssets(path: String): ByteBuffer? {
        try {
            val bytes = unityActivity.assets.open(path, AssetManager.ACCESS_BUFFER).use {
                it.readBytes()
            }
            return ByteBuffer.allocateDirect(bytes.size).put(bytes).also {
                Pog.i("UnityApplication", "Read ${bytes.size} bytes from $path")
            }
        } catch (t: Throwable) {
            Pog.e("UnityApplication", "Exception when trying to load asset $path", t)
            lastError = t::class.java.name + " " + t.message
        }
        return null
    }

    @Unity
    @JvmStatic
    fun checkAudioLatencySupport(): Boolean {
        return AudioWorkarounds.checkAudioLatencySupport()
    }

    @Unity
    @JvmStatic
    fun getLastIOError(): String? {
        return lastError
    }

    @Unity
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getLastUpdateUnixMillies(): Long {
        return unityActivity.packageManager
            .getPackageInfo("com.torvozo.clashofstreamers", 0)
            .lastUpdateTime
    }

    /**
     * Returns "Unknown" when getDisplayRotation returns null.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @Unity
    @JvmStatic
    fun getOrientationString(): String {
        return unityActivity.getDisplayRotation()?.let { getOrientationString(it) } ?: "Unknown"
    }

    /**
     * Any value other than the four Surface rotation constants maps to "Unknown".
     */
    private fun getOrientationString(it: Int) = when (it) {
        Surface.ROTATION_0 -> "Portrait"
        Surface.ROTATION_90 -> "LandscapeLeft"
        Surface.ROTATION_180 -> "InversePortrait"
        Surface.ROTATION_270 -> "LandscapeRight"
        else -> "Unknown"
    }

    /**
     * Returns false without touching the player when noUnity is set.
     */
    fun displayChanged(displayId: Int, surface: Surface?): Boolean {
        if (AppConstants.noUnity) {
            return false
        }
        return mUnityPlayer.displayChanged(displayId, surface)
    }

    /**
     * Gives the full stack trace, trimmed, with each tab replaced by four spaces.
     */
    fun exceptionToReadableString(ex: Throwable) = Log.getStackTraceString(ex).trim().replace("\t", "    ")
    /**
     * Read again on every access from UnityPlayer.currentActivity.
     */
    val appContext: Context
        get() = UnityPlayer.currentActivity.applicationContext

    /**
     * The cast throws ClassCastException when the current activity is of a different type.
     */
    @JvmStatic
    val unityActivity: BestFullscreenActivity
        get() = UnityPlayer.currentActivity as BestFullscreenActivity

    /**
     * When noUnity is set it only logs; otherwise it catches and logs UnitySendMessage failures
     * instead of throwing them.
     */
    fun sendMessage(gameObjectName: String, methodName: String, argument: String = "") {
        if (AppConstants.noUnity) {
            Pog.d("UnitySendMessage", """call to unity method $methodName("$argument")""")
        } else {
            runCatching {
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, argument)
            }.onFailure { Pog.e("UnitySendMessage", "Failed to send $methodName to $gameObjectName", it) }
        }
    }

    /**
     * Runs block inline when noUnity is set or the caller is already on the Unity thread, and
     * otherwise posts it. Before init(), unityMain is null, so a thread without a looper also runs
     * block inline, while other threads drop it because the handler is null.
     */
    fun runOnUnityMain(block: () -> Unit) {
        if (AppConstants.noUnity) {
            block()
            return
        }
        if (Looper.myLooper() == unityMain) {
            block()
        } else {
            unityMainHandler?.post { block() }
        }
    }
}
