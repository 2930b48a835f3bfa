/*
 * Helpers for sets of deferrable surfaces. One method acquires all surfaces or none. The other
 * requests each surface's future and hands the list to a SurfaceListResolver, which combines them
 * under a timeout.
 */
package camera.pipeline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import futures.ImmediateFuture;

public final class DeferrableSurfaces
{
    /** Acquires every surface in order; on failure releases those already acquired and rethrows. */
    public static void executeAllOrRollback(final List<DeferrableSurface> list) throws DeferrableSurface.SurfaceClosedException {
        if (list.isEmpty()) {
            return;
        }
        // i counts how many surfaces have been acquired so far.
        int i = 0;
        try {
            while (i < list.size()) {
                list.get(i).acquire();
                ++i;
            }
        }
        catch (DeferrableSurface.SurfaceClosedException ex) {
            // The surface at index i threw, so it was never acquired; stepping back first releases
            // only indices i-1 down to 0. If index 2 fails, surfaces 1 and then 0 are released.
            --i;
            while (i >= 0) {
                list.get(i).release();
                --i;
            }
            throw ex;
        }
    }
    
    /**
     * n is the timeout in milliseconds passed to SurfaceListResolver; executor and
     * scheduledExecutorService are passed through to it unchanged.
     */
    public static androidx.concurrent.futures.b_2.d_2 combineSurfaces(final Collection collection, final long n, final Executor executor, final ScheduledExecutorService scheduledExecutorService) {
        final ArrayList list = new ArrayList();
        for (final DeferrableSurface deferrableSurface : (Collection<DeferrableSurface>)collection) {
            final Object lock = deferrableSurface.lock;
            ImmediateFuture surfaceFuture;
            // The closed flag is read and provideSurface is called under the surface's own lock,
            // so both see the same closed state.
            synchronized (lock) {
                if (deferrableSurface.closed) {
                    final DeferrableSurface.SurfaceClosedException ex = new DeferrableSurface.SurfaceClosedException(deferrableSurface, "DeferrableSurface already closed.");
                    // A closed surface adds an already-failed future instead of throwing, so the
                    // list keeps one future per surface, in iteration order.
                    surfaceFuture = new ImmediateFuture.Failed<>(ex);
                }
                else {
                    surfaceFuture = deferrableSurface.provideSurface();
                }
            }
            list.add(surfaceFuture);
        }
        return androidx.concurrent.futures.b_2.a(new SurfaceListResolver(list, scheduledExecutorService, executor, n));
    }
}
