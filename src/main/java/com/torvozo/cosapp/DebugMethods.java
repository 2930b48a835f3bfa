/*
 * Static debug hooks, marked @Unity, that forward a camera log level, show a native alert over the
 * game, and block the main thread. They also hand fixed RuntimeExceptions to the warning and error
 * reporters and pass text to DebugKt.throwException. CauseANR and ThrowJavaException post to the
 * main looper, so their work runs on the UI thread whichever thread calls them.
 */
package com.torvozo.cosapp;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.torvozo.camera.FenriroCamera;
import com.torvozo.util.DebugKt;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

@Unity
public class DebugMethods {
  public static void SetFenriroLogLevel(int level) {
    FenriroCamera.setFenriroLogLevel(level);
  }

  public static void ShowAlert() {
    // Show a dialog, so that players can confirm that the game actually paused.

    new AlertDialog.Builder(UnityApplication.getUnityActivity()).setTitle("A native dialog")
      .setMessage("The game should be paused behind me.")
      .setPositiveButton(android.R.string.ok, null)
      .show();
  }

  /**
   * Blocks the main thread for 10 seconds to cause an ANR.
   */
  public static void CauseANR() {
    new Handler(Looper.getMainLooper()).post(DebugMethods::runCauseAnr);
  }

  /**
   * Sleeps 10 seconds on whichever thread runs it; an interrupt ends the sleep early and is
   * ignored.
   */
  public static void runCauseAnr() {
    try {
      Thread.sleep(10_000);
    } catch (InterruptedException e) { }
  }

  public static void TestReportPluginWarning() {
    UnityApplication.reportPluginWarning(new RuntimeException("Intentional test exception (warning)"));
  }

  public static void TestReportPluginError() {
    UnityApplication.reportPluginError(new RuntimeException("Intentional test exception (error)"));
  }

  public static void ThrowJavaException(String text) {
    // Whatever DebugKt.throwException raises happens in a main-thread callback, not in the
    // caller's thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        DebugKt.throwException(text);
      }
    });
  }
}
