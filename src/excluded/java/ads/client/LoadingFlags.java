/*
 * Declares two boolean settings under string keys. Both default to false.
 */
package ads.client;

public final class LoadingFlags {

    public final static LogEvent forceDynamiteLoading = LogEvent.ofBoolean("gad:force_dynamite_loading_enabled", false);

    public final static LogEvent forceLocalLoading = LogEvent.ofBoolean("gad:force_local_loading_enabled", false);
}
