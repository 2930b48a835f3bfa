/*
 * Static triggers for testing failure handling: a crash, a hang, reported plugin errors and
 * warnings, and a native dialog.
 */
package com.torvozo.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

@Unity
public class DebugMethods {

    public static void ThrowJavaException(String name) {
        // Posting to the main looper makes the throw happen on the UI thread rather than the
        // caller's thread.
        new Handler(Looper.getMainLooper()).post(() -> DebugKt.throwException(name));
    }

    public static void CauseANR() {
        // The endless loop occupies the main thread, so the app stops handling input and the
        // system reports it as not responding.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (; ; ) {
                Thread.yield();
            }
        });
    }

    public static void TestReportPluginError() {
        UnityApplication.reportPluginError(new RuntimeException("Intentional test exception (error)"));
    }

    public static void TestReportPluginWarning() {
        UnityApplication.reportPluginWarning(new RuntimeException("Intentional test exception (warning)"));
    }

    public static void ShowAlert() {
        new AlertDialog.Builder(UnityApplication.getUnityActivity())
            .setTitle("A native dialog")
            .setMessage("The game should be paused behind me.")
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
