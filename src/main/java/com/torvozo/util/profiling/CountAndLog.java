/*
 * Counts mark calls, and on every interval-th call logs LangKt.timeSinceNow(lastLogAt) divided by
 * interval; for example, interval 10 and 50 ms logs "5.0 ms per <unit>". interval must be nonzero.
 */
package com.torvozo.util.profiling;

import android.os.SystemClock;

import com.torvozo.util.LangKt;
import com.torvozo.util.Pog;

public final class CountAndLog {
  private int count;
  private final String unit;
  private final int interval;
  private long lastLogAt;

  public CountAndLog(String unit, int interval) {
    this.unit = unit;
    this.interval = interval;
    lastLogAt = SystemClock.uptimeMillis();
  }

  public final void mark() {
    if ((++count) % interval == 0) {
      Pog.INSTANCE.perf((float) LangKt.timeSinceNow(lastLogAt) / interval + " ms per " + unit);
      lastLogAt = SystemClock.uptimeMillis();
    }
  }
}
