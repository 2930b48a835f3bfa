/*
 * Delivers the result of a combined surface-future list to a completer. On either outcome it
 * cancels the pending timeout task. On success it copies the list and can drop nulls; on failure
 * it delivers an empty list instead of the error.
 */
package camera.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import futures.FutureCallback;

public final class SurfaceListCallback implements FutureCallback
{
    public final boolean removeNulls;
    public final androidx.concurrent.futures.b_2.a_2 callback;
    /**
     * The scheduled timeout; it is cancelled after delivery so that it does not run once a result
     * has been delivered.
     */
    public final ScheduledFuture timeoutFuture;
    
    public SurfaceListCallback(final boolean removeNulls, final androidx.concurrent.futures.b_2.a_2 callback, final ScheduledFuture timeoutFuture) {
        this.removeNulls = removeNulls;
        this.callback = callback;
        this.timeoutFuture = timeoutFuture;
    }
    
    @Override
    public final void onFailure(final Throwable t) {
        // A failure is not propagated: the completer gets an empty read-only list, and the cause t
        // is discarded.
        this.callback.a(Collections.unmodifiableList(Collections.emptyList()));
        this.timeoutFuture.cancel(true);
    }
    
    @Override
    public final void onSuccess(final Object result) {
        final List collection = (List)result;
        // Copies the result first, so removing nulls never changes the list that was passed in.
        final ArrayList list = new ArrayList(collection);
        if (this.removeNulls) {
            // Removes every null entry, not only the first; [a, null, b, null] becomes [a, b].
            list.removeAll(Collections.singleton(null));
        }
        this.callback.a(list);
        this.timeoutFuture.cancel(true);
    }
}
