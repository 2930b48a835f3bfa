/*
 * Timeout task for a pending future. When it runs and the future is still not done, it fails the
 * callback with a TimeoutException and then cancels the future.
 */
package camera.pipeline;

import java.util.concurrent.TimeoutException;

import listenable.CameraFuture;

public final class SurfaceListTimeout implements Runnable {
    public final CameraFuture future;
    public final androidx.concurrent.futures.b_2.a_2 callback;
    public final long timeoutMillis;

    public SurfaceListTimeout(final CameraFuture future, final androidx.concurrent.futures.b_2.a_2 callback, final long timeoutMillis) {
        this.future = future;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        final CameraFuture future = this.future;
        final androidx.concurrent.futures.b_2.a_2 callback = this.callback;
        final long timeoutMillis = this.timeoutMillis;
        // Does nothing when the future has already finished, so a late run is harmless.
        if (!future.isDone()) {
            // The message carries the raw number; for 5000 it reads "Cannot complete surfaceList
            // within 5000".
            callback.b(new TimeoutException("Cannot complete surfaceList within " + timeoutMillis));
            future.cancel(true);
        }
    }
}
