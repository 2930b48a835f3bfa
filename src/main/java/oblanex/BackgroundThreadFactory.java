/*
 * Thread factory that names every thread it creates AssetPackBackgroundExecutor, so they are
 * recognisable in thread dumps.
 */
package oblanex;

import java.util.concurrent.ThreadFactory;

public final class BackgroundThreadFactory implements ThreadFactory {

    public BackgroundThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AssetPackBackgroundExecutor");
    }
}
