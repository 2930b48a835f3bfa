/*
 * Base for timestamps taken from SystemClock.uptimeMillis at construction, a clock that does not
 * advance in deep sleep. timeSince is negative when the argument is the later moment.
 */
package com.torvozo.util.profiling;

import android.os.SystemClock;

import com.torvozo.util.LangKt;

public abstract class Moment {
  private final long time;

  public Moment() {
    time = SystemClock.uptimeMillis();
  }

  public final long getTime() {
    return time;
  }

  public final long timeSince(Moment earlier) {
    return getTime() - earlier.getTime();
  }

  public final long timeSinceNow() {
    return LangKt.timeSinceNow(getTime());
  }
}
