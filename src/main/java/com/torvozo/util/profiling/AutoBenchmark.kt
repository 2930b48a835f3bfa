/*
 * Samples frame rate, memory and battery figures on a background coroutine and writes each sample
 * to logcat under the tag AutoBenchmarkStat. Each sample is one comma-separated line of key=value
 * pairs. startMonitoring launches the loop; on every tick it asks getAllStats to fill a shared
 * list from the Framerate, Memory and Battery collectors in that order, then logs and clears the
 * list. The collectors reach system services through the context property, which caches an
 * application context taken from withContext or from the Unity activity. Framerate keeps the
 * previous sample's counters, so each reading covers the span since the prior call.
 */
package com.torvozo.util.profiling

import android.app.ActivityManager
import android.content.Context
import android.os.BatteryManager
import android.os.Debug
import android.os.SystemClock
import android.util.Log
import com.torvozo.util.UnityApplication
import com.torvozo.util.timeSinceNow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Automatically profile the app in the background at runtime, storing results in logcat.
 */
object AutoBenchmark {
    private var loop: Job? = null

    @JvmStatic
    fun startMonitoring(pollInterval: Long) {
        // Cancelling first means a repeated call replaces the running loop instead of adding a
        // second sampler.
        stopMonitoring()
        // never poll more often than every 500 ms
        val interval = max(500L, pollInterval)
        loop = GlobalScope.launch(Dispatchers.Default) {
            val stats = mutableListOf<String>()
            while (isActive) {
                // The deadline is taken before sampling, so sampling time comes out of the wait.
                // With a 1000 ms interval and 30 ms spent sampling, the delay is 970 ms; if
                // sampling took 1200 ms, the delay is clamped to 1 ms.
                val intervalEnd = SystemClock.uptimeMillis() + interval
                getAllStats(stats)
                Log.i("AutoBenchmarkStat", stats.joinToString(","))
                stats.clear()
                delay(max(1L, intervalEnd - SystemClock.uptimeMillis()))
            }
        }
    }

    @JvmStatic
    fun stopMonitoring() {
        loop?.cancel()
        loop = null
    }

    fun getAllStats(stats: MutableList<String>) {
        val startTimestamp = SystemClock.uptimeMillis()
        Framerate.getStats(stats)
        Memory.getStats(stats)
        Battery.getStats(stats)
        stats.add("timestamp=$startTimestamp")
        // Time spent gathering this sample, measured from the timestamp taken at entry.
        stats.add("self_duration=${startTimestamp.timeSinceNow()}")
    }

    /** Falls back to the Unity activity's application context when no override is set. */
    internal val context: Context
        get() {
            // Once cached, the value is reused, so the Unity activity is consulted only on first
            // access unless withContext has set a value.
            if (overrideContext == null) {
                overrideContext = UnityApplication.unityActivity.applicationContext
            }
            return overrideContext!!
        }

    private var overrideContext: Context? = null

    /** Override the default [context] used to access system services. */
    fun withContext(anyContext: Context): AutoBenchmark {
        // Keeping the application context rather than the given one avoids holding an activity in
        // this singleton. The Battery and Memory service lookups are lazy and resolve once, so an
        // override made after their first use does not reach them.
        overrideContext = anyContext.applicationContext
        return this
    }

    object Framerate {
        private var oldFramesDisplay = 0
        private var oldFramesUnity = 0
        private var oldTimeMilliseconds = SystemClock.uptimeMillis();

        /** Frames acquired since the app was started. */
        var totalFramesUnity = 0;

        /** Frames actually rendered since the app was started. */
        var totalFramesDisplay = 0

        /**
         * Rates are frame deltas divided by the seconds since the previous call: 120 new frames
         * over 2000 ms give 60.00. The first call measures from when this object was initialised.
         * The counters are only read here, so whatever renders frames must advance them.
         */
        fun getStats(stats: MutableList<String>) {
            val newFramesUnity = totalFramesUnity
            val newFramesDisplay = totalFramesDisplay
            val timestamp = SystemClock.uptimeMillis()

            val elapsedSeconds = (timestamp - oldTimeMilliseconds) / 1.0f / 1000
            val framerateUnity = (newFramesUnity - oldFramesUnity) / elapsedSeconds
            val framerateDisplay = (newFramesDisplay - oldFramesDisplay) / elapsedSeconds
            stats.add("fps_unity=%.02f".format(framerateUnity))
            stats.add("fps_display=%.02f".format(framerateDisplay))

            oldFramesUnity = newFramesUnity
            oldFramesDisplay = newFramesDisplay
            oldTimeMilliseconds = timestamp
        }
    }

    object Battery {
        private val manager: BatteryManager by lazy {
            context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        }

        fun getStats(stats: MutableList<String>) {
            // CURRENT_NOW is reported in microamperes and CHARGE_COUNTER in microampere-hours.
            stats.add("battery_current_now=${manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)}")
            stats.add("battery_charge_counter=${manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)}")
        }
    }

    object Memory {
        private val activityManager: ActivityManager by lazy {
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }

        private val basicInfo = ActivityManager.MemoryInfo()
        private val detailedInfo = Debug.MemoryInfo()

        fun getStats(stats: MutableList<String>) {
            activityManager.getMemoryInfo(basicInfo)
            // Device-wide use in bytes, divided by 1000 to log kilobytes.
            val totalUsed = basicInfo.totalMem - basicInfo.availMem
            stats += "memory_device_used=${totalUsed / 1000}"

            // Process-private totals, which Debug.MemoryInfo reports in kilobytes. Both info
            // objects are reused and overwritten on every call.
            Debug.getMemoryInfo(detailedInfo)
            stats += "memory_private_clean=${detailedInfo.totalPrivateClean}"
            stats += "memory_private_dirty=${detailedInfo.totalPrivateDirty}"
        }
    }
}
