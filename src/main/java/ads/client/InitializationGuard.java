/*
 * Holds a shared instance with a started flag that begins false.
 */
package ads.client;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InitializationGuard {
  public final AtomicBoolean started = new AtomicBoolean(false);
  public static InitializationGuard instance;
}
