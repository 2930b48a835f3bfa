/*
 * Wraps a boot-relative nanosecond clock reading that counts deep sleep, and measures seconds
 * elapsed since it.
 */
package com.torvozo.util

import android.os.SystemClock

data class Timestamp (val uptimeNanoseconds: Long) {

    companion object {
        @JvmStatic
        fun now(): Timestamp {
            return Timestamp(SystemClock.elapsedRealtimeNanos())
        }
    }

    /**
     * Example: 1_500_000_000 ns gives 1.5 seconds.
     */
    val uptimeSeconds: Double = uptimeNanoseconds / 1e9

    fun timeSinceNow(): Double {
        // Positive for timestamps taken earlier.
        return now().uptimeSeconds - this.uptimeSeconds
    }

}
