/*
 * Callback contract for reporting an error message together with its throwable.
 */
package ads.client;

public interface ErrorLogger {
  void logError(String msg, Throwable t);
}
