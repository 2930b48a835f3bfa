package com.torvozo.cosapp;

import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.torvozo.util.Pog;

/**
 * When enabled, hands an uncaught exception to RestartApp for the given activity.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  private final Activity activity;
  private boolean crashing;
  private boolean enabled = true;

  public CrashHandler(Activity activity) {
    this.activity = activity;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Ignore exceptions thrown while a crash is already being handled.
    if (crashing) {
      return;
    }
    crashing = true;

    // When disabled, the exception is dropped here and not passed to any other handler.
    if (enabled) {
      Pog.INSTANCE.d("CrashHandler", "Starting crash handler because of the exception:", ex.getMessage());
      new RestartApp(activity).run(ex);
    }

    // Not reached if RestartApp.run throws, which leaves crashing set so every later exception is
    // ignored.
    crashing = false;
  }

  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {}

    public final void initAirtestHelper(ComponentActivity activity) {
      AirtestHelper.INSTANCE.ensureInitAsync(activity);
    }

  }
}
