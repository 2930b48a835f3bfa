package com.torvozo.cosapp;

import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.torvozo.util.Pog;

/**
 * When enabled, hands an uncaught exception to RestartApp for the given activity.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  private final Activity activity;
  /** The default handler that this one replaced; a disabled handler hands crashes on to it. */
  final Thread.UncaughtExceptionHandler defaultHandler;
  private boolean crashing;
  private boolean enabled = true;

  public CrashHandler(Activity activity) {
    this.activity = activity;
    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    // A player created again replaces the earlier player's handler, not the system's.
    this.defaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).defaultHandler : current;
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

    // When disabled, the exception goes on to the default handler that this one replaced.
    if (enabled) {
      Pog.INSTANCE.d("CrashHandler", "Starting crash handler because of the exception:", ex.getMessage());
      new RestartApp(activity).run(ex);
    } else if (defaultHandler != null) {
      defaultHandler.uncaughtException(thread, ex);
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
