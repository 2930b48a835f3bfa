/*
 * Checks the two profiling helpers through the log lines they leave in ShadowLog. AutoBenchmark is
 * started and polled until its first "AutoBenchmarkStat" line appears, and that line's
 * comma-separated key=value fields are checked. With the performance build type set, Perf is
 * expected to log one "load took" line and one block for the named record. enableStrictMode is
 * expected to replace the lax thread policy.
 */
package com.torvozo.util.profiling;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.StrictMode;

import com.torvozo.constants.AppConstants;
import com.torvozo.util.UnityHost;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerfTest {
    @Test
    public void autoBenchmarkLogsSamplesUntilStopped() throws Exception {
        UnityHost.start();
        AutoBenchmark.startMonitoring(0);
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("AutoBenchmarkStat").isEmpty(); i++) Thread.sleep(100);
        AutoBenchmark.stopMonitoring();
        String sample = ShadowLog.getLogsForTag("AutoBenchmarkStat").get(0).msg;
        assertTrue(sample, sample.startsWith("fps_unity=") && sample.contains(",memory_device_used=") && sample.contains(",self_duration="));
    }

    @Test
    public void timesAreLoggedInPerformanceBuilds() {
        AppConstants.buildType = AppConstants.BUILD_PERFORMANCE;
        Perf.INSTANCE.measureTime("load", () -> Unit.INSTANCE);
        Function1<String, Unit> times = Perf.recordTimes("scene");
        times.invoke("assets");
        // Passing null ends the record: the expected block lists the "assets" step with its time,
        // then the total for "scene".
        times.invoke(null);
        AppConstants.buildType = AppConstants.BUILD_DEFAULT;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Perf_plugin");
        assertTrue(logs.get(0).msg.startsWith("load took "));
        assertTrue(logs.get(1).msg, logs.get(1).msg.matches("(?s)--- scene ---> \\d+\nassets,\\d+  <--- scene: total time \\d+ ms  "));

        Perf.INSTANCE.enableStrictMode("common");
        assertNotEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
        // StrictMode's policy belongs to the thread and outlives the test, so it is put back to
        // LAX for the tests that follow.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }
}
