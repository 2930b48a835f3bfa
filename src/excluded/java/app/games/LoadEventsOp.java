/*
 * Event load that calls the service's setInvitationsEnabled with the reload flag, with an
 * EventsCallback wrapping this operation to report the outcome.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class LoadEventsOp extends LoadOperation {

    public final boolean forceReload;

    public LoadEventsOp(GoogleApiClient apiClient, boolean forceReload) {
        super(apiClient);
        this.forceReload = forceReload;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        GamesClientImpl apiClient = (GamesClientImpl) apiOperation;
        boolean forceReload = this.forceReload;
        // The flush has to precede the service call so that buffered event data is sent before the
        // request, matching LoadEventsByIdsOp.
        apiClient.pendingEvents.flush();
        try {
            ((GamesService) apiClient.getService()).setInvitationsEnabled(new GamesClientImpl.EventsCallback(this), forceReload);
        } catch (SecurityException e) {
            // A SecurityException becomes a failed operation; a RemoteException still propagates.
            GamesClientImpl.failOperation(this);
        }
    }
}
