/*
 * Small helpers: elapsed-time arithmetic on the uptime clock, wait and notifyAll wrappers for a
 * monitor, and a bit-flag test.
 */
package com.torvozo.util;

import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;

public final class LangKt {
    public static final long timeSinceNow(long startTime) {
        // uptimeMillis does not advance during deep sleep, so startTime must come from the same
        // clock.
        return LangKt.timeSince(startTime, SystemClock.uptimeMillis());
    }

    public static final long timeSince(long startTime, long endTime) {
        return endTime - startTime;
    }

    public static final void notifyAll(Object $this$notifyAll) {
        Intrinsics.checkNotNullParameter($this$notifyAll, "<this>");
        $this$notifyAll.notifyAll();
    }

    public static final void waitMillis(Object $this$waitMillis, long timeout) throws InterruptedException {
        Intrinsics.checkNotNullParameter($this$waitMillis, "<this>");
        // As with Object.wait and notifyAll, the caller must hold this object's monitor, or
        // IllegalMonitorStateException is thrown.
        $this$waitMillis.wait(timeout);
    }

    public static final boolean has(int value, int flag) {
        // True when any bit of flag is set in value, e.g. has(6, 2) is true and has(4, 2) is
        // false.
        return (value & flag) != 0;
    }
}
