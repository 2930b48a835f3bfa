/*
 * Handles an uncaught exception by starting AfterCaughtCrashActivity with a "crash" extra
 * describing it, then ending the process with System.exit. When Airtest is detected, the exception
 * is rethrown instead. The static terminateAndShowSaving goes through the Companion and does the
 * same restart from the Unity activity, with no exception involved. restartApp never returns
 * normally; the throw after exit runs only if exit comes back.
 */
package com.torvozo.cosapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torvozo.util.Pog;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RestartApp {
    public static final Companion Companion = new Companion(null);
    private final Activity currentActivity;
    private final Class<?> startOnCrash;

    public RestartApp(Activity currentActivity) {
        this.currentActivity = currentActivity;
        this.startOnCrash = AfterCaughtCrashActivity.class;
    }

    @Unity
    public static final void terminateAndShowSaving() {
        Companion.terminateAndShowSaving();
    }

    private final void restartApp(String firebaseMessage) {
        Intent intent = new Intent(this.currentActivity, startOnCrash);
        intent.putExtra("crash", firebaseMessage);
        Pog.INSTANCE.d("CrashHandler", "Starting the after crash popup", startOnCrash.getName());
        this.currentActivity.startActivity(intent);
        // The fade transition is set right after startActivity so it applies to that launch.
        this.currentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    public final void run(Throwable exception) {
        if (AirtestHelper.INSTANCE.isAirtest()) {
            // The original throwable is rethrown unchanged, even if it is checked, so the failure
            // surfaces instead of the popup.
            throw sneakyThrow(exception);
        } else {
            try {
                String message = "Uncaught exception: " + exception.getMessage();
                // A destroyed activity can't start the popup, so the crash is only logged and the
                // method returns without exiting.
                if (this.currentActivity.isDestroyed()) {
                    Pog.INSTANCE.w("CrashHandler", "## CrashHandler caught exception when activity was already destroyed:\n " + message);
                    return;
                }
                restartApp(message);
            } catch (Exception e) {
                Log.e("CrashHandler", "RestartApp failed to run " + e);
            }
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @Unity
        public final void terminateAndShowSaving() {
            Activity unityActivity = UnityApplication.getUnityActivity();
            // The method name becomes the crash extra, so the popup gets a message even without an
            // exception.
            new RestartApp(unityActivity).restartApp("terminateAndShowSaving()");
        }
    }
}
