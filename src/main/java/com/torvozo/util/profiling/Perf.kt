/*
 * Provides development-time helpers for StrictMode setup and for timing code, with results written
 * through Pog.perf. enableStrictMode turns a comma-separated flag string into thread and VM
 * policies. recordTimes and recordTime return closures that capture a start time immediately and
 * log when invoked later. Both collapse to no-ops unless the build is a performance build.
 * measureTime and measured instead time a block passed in, and they log in every build type.
 */
package com.torvozo.util.profiling

import android.os.Process
import android.os.StrictMode
import android.os.StrictMode.ThreadPolicy
import android.os.StrictMode.VmPolicy
import android.os.SystemClock
import com.torvozo.util.BuildType
import com.torvozo.util.Pog
import com.torvozo.util.timeSinceNow

/** Utilities for measuring timing and managing stability of a feature. */
object Perf {
    /**
     * Flags are matched as exact comma-separated tokens with no trimming, so "all,vm" enables vm
     * but "all, vm" does not. "all" wins over "common". A null string keeps only custom slow-call
     * detection with a log penalty. The thread policy is always installed; the VM policy only when
     * "vm" is present.
     */
    fun enableStrictMode(flagsString: String?) {
        val threadPolicy = ThreadPolicy.Builder()
            .detectCustomSlowCalls()
            .penaltyLog()

        if (flagsString != null) {
            val flags = flagsString.split(",")

            if(flags.contains("all")) {
                threadPolicy.detectAll()
            }
            else if(flags.contains("common")) {
                threadPolicy
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
            }
            if(flags.contains("penaltyDeath")) {
                threadPolicy.penaltyDeath()
            }
            if(flags.contains("penaltyFlashScreen")) {
                threadPolicy.penaltyFlashScreen()
            }
            if(flags.contains("vm")) {
                val vmPolicy = VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build()
                StrictMode.setVmPolicy(vmPolicy)
            }
        }
        StrictMode.setThreadPolicy(threadPolicy.build())
    }

    /**
     * Reports on whichever thread runs it, so post it to the thread whose priority should be
     * inspected.
     */
    val logThreadPriority = Runnable {
        Pog.perf {
            val thread = Thread.currentThread()
            val tid = Process.myTid()
            "${thread.name}: priority ${Process.getThreadPriority(tid)}, " +
                    "id ${thread.id} in group \"${thread.threadGroup?.name}\""
        }
    }

    class TimeLog(val tag: String): Moment()

    /**
     * Called with null to log the result
     */
    @JvmStatic
    fun recordTimes(tag: String = "recordTimes"): (String?) -> Unit {
        /**
         * Each non-null call to the returned closure records a labelled moment. A null call logs
         * one summary: for every moment, the gap since the previous one followed by its label,
         * then the gap from the last moment to the null call and the total since recordTimes was
         * called. Calls with "a", "b" and then null therefore give the start-to-a gap, the a-to-b
         * gap, the tail and the total.
         */
        return if (BuildType.INSTANCE.performance) {
            val allLogs = mutableListOf<TimeLog>()
            val startLog = TimeLog(tag)
            val combined = StringBuilder("--- $tag ---> ");
            {tagOrNull: String? ->
                if (tagOrNull != null) {
                    allLogs.add(TimeLog(tagOrNull))
                } else {
                    val lastLog = TimeLog("")
                    var previousLog: Moment = startLog
                    allLogs.forEach { currentLog ->
                        combined.append(currentLog.timeSince(previousLog)).append('\n')
                        combined.append(currentLog.tag).append(",")
                        // Only the last moment appends the tail and total, so a recording with no
                        // moments logs just the header.
                        if (allLogs.indexOf(currentLog) == allLogs.lastIndex) {
                            combined.append("${lastLog.timeSince(currentLog)}  <--- $tag: total " +
                                    "time ${lastLog.timeSince(startLog)} ms")
                        }
                        previousLog = currentLog
                    }
                    Pog.perf(combined.toString())
                }
            }
        } else {
            // do nothing outside performance builds
            {}
        }
    }

    fun recordTime(tag: String = "##"): () -> Unit {
        return if (BuildType.INSTANCE.performance) {
            // The start time is fixed when recordTime is called, not when the returned closure
            // runs.
            val timeStarted = SystemClock.uptimeMillis();
            {
                val timePassed = timeStarted.timeSinceNow()
                Pog.perf("$tag took $timePassed ms")
            }
        } else {
            // do nothing outside performance builds
            {}
        }
    }

    /** This does not count time spent sleeping/stopped. */
    fun currentThreadTime(): Long {
        return SystemClock.currentThreadTimeMillis()
    }

    fun measureTime(tag: String = "##", measure: () -> Unit) {
        val timeStarted = SystemClock.uptimeMillis()
        measure()
        val timePassed = timeStarted.timeSinceNow()
        Pog.perf { "$tag took $timePassed ms" }
    }

    /**
     * Like measureTime but passes the block's result back to the caller.
     */
    inline fun <T> measured(tag: String = "##", measure: () -> T): T {
        val timeStarted = SystemClock.uptimeMillis()
        val output = measure()
        val timePassed = timeStarted.timeSinceNow()
        Pog.perf { "$tag took $timePassed ms" }
        return output
    }
}
