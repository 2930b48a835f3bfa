/*
 * Resolves a list of surface futures through a completer. b() merges the futures into one
 * ListFuture, schedules a timeout after timeoutMillis and links cancellation of the completer to
 * the merged future. It then attaches a SurfaceListCallback that delivers the result and cancels
 * the timeout. Of the three paths, the callback delivers the result or an empty list, the timeout
 * task handles expiry, and cancellation of the completer cancels the merged future.
 */
package camera.pipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import common.Globals;
import futures.FutureUtils;
import futures.ListFuture;
import listenable.CameraFuture;

public final class SurfaceListResolver implements androidx.concurrent.futures.b_2.c_2
{
    public final boolean removeNulls;
    public final List futures;
    public final ScheduledExecutorService scheduler;
    public final Executor executor;
    public final long timeoutMillis;
    
    public SurfaceListResolver(final ArrayList futures, final ScheduledExecutorService scheduler, final Executor executor, final long timeoutMillis) {
        this.futures = futures;
        this.scheduler = scheduler;
        this.executor = executor;
        this.timeoutMillis = timeoutMillis;
        // The constructor always sets false, so nulls in the resolved list are kept.
        this.removeNulls = false;
    }
    
    @Override
    public final String b(final androidx.concurrent.futures.b_2.a_2 completer) {
        final List futures = this.futures;
        final ScheduledExecutorService scheduler = this.scheduler;
        final Executor executor = this.executor;
        final long timeoutMillis = this.timeoutMillis;
        final boolean removeNulls = this.removeNulls;
        // Takes a copy of the futures, so later changes to the stored list do not affect this
        // merge.
        final ListFuture listFuture = new ListFuture<>(new ArrayList<>(futures), false, Globals.defaultExecutor());
        final ScheduledFuture timeoutFuture = scheduler.schedule(new SurfaceListTimeoutTask(executor, listFuture, completer, timeoutMillis), timeoutMillis, TimeUnit.MILLISECONDS);
        // Cancels the combined future when the completer is cancelled.
        final DispatchRunnable cancelTask = new DispatchRunnable(0, listFuture);
        final CameraFuture cancellationFuture = completer.c;
        // The listener is added only when the completer exposes a cancellation future; otherwise
        // nothing cancels the merged future.
        if (cancellationFuture != null) {
            cancellationFuture.addListener(cancelTask, executor);
        }
        // The callback is attached after the timeout is scheduled, because it needs the
        // ScheduledFuture in order to cancel it.
        FutureUtils.addCallback(listFuture, new SurfaceListCallback(removeNulls, completer, timeoutFuture), executor);
        // Returns a fixed label for this resolution.
        return "surfaceList";
    }
}
