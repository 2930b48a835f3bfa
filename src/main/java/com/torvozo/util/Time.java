/*
 * Reads monotonic clocks: uptimeMicros includes deep sleep through elapsedRealtimeNanos, while
 * uptime in milliseconds does not.
 */
package com.torvozo.util;

import android.os.SystemClock;

public final class Time {
    public static final long uptimeMicros() {
        return SystemClock.elapsedRealtimeNanos() / 1000;
    }

    public static long uptime() {
        return SystemClock.uptimeMillis();
    }

    public static final Time INSTANCE = new Time();

    private Time() {
    }
}
