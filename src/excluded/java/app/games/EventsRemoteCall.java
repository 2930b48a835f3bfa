/*
 * Task-based remote call that forwards an id, a start index, a page size, a sort order and a
 * reload flag to the games service's loadSnapshotsPage. Its result goes to the task through a
 * TaskCallback created from the same client. It carries the same fields as EventsLoadRemoteCall,
 * which calls loadSnapshots instead, so the two are not interchangeable.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class EventsRemoteCall implements RemoteCall {

    public final String eventId;
    public final int startIndex;
    public final int pageSize;
    public final int sortOrder;
    public final boolean forceReload;

    public EventsRemoteCall(String eventId, int startIndex, int pageSize, int sortOrder, boolean forceReload) {
        this.eventId = eventId;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
        this.sortOrder = sortOrder;
        this.forceReload = forceReload;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        // The values are copied into locals, and the arguments are then cast to GamesClientImpl
        // and TaskCompletionSource; a caller passing other types gets a ClassCastException.
        String eventId = this.eventId;
        int startIndex = this.startIndex;
        int pageSize = this.pageSize;
        int sortOrder = this.sortOrder;
        boolean forceReload = this.forceReload;
        GamesClientImpl apiClient = (GamesClientImpl) client;
        TaskCompletionSource source = (TaskCompletionSource) completionSource;

        try {
            ((GamesService) apiClient.getService()).loadSnapshotsPage(apiClient.new TaskCallback(source), eventId, startIndex, pageSize, sortOrder, forceReload);
        } catch (SecurityException e) {
            // A SecurityException fails the task instead of propagating; a RemoteException still
            // leaves accept.
            GamesClientImpl.failTask(source);
        }
    }
}
