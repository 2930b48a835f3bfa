/*
 * Event load by ids that calls the service's setMutedPlayers with a reload flag and the id array,
 * and reports back through an EventsCallback.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class LoadEventsByIdsOp extends LoadOperation {

    public final boolean forceReload;
    public final String[] eventIds;

    public LoadEventsByIdsOp(GoogleApiClient apiClient, boolean forceReload, String[] eventIds) {
        super(apiClient);
        this.forceReload = forceReload;
        this.eventIds = eventIds;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        GamesClientImpl apiClient = (GamesClientImpl) apiOperation;
        boolean forceReload = this.forceReload;
        String[] eventIds = this.eventIds;
        // The client's pendingEvents are flushed before the request is sent, so anything buffered
        // goes out ahead of the load. LoadEventsOp and SetBoolRemoteCall keep the same order.
        apiClient.pendingEvents.flush();
        try {
            ((GamesService) apiClient.getService()).setMutedPlayers(new GamesClientImpl.EventsCallback(this), forceReload, eventIds);
        } catch (SecurityException e) {
            // A SecurityException fails the operation through the shared helper.
            GamesClientImpl.failOperation(this);
        }
    }
}
