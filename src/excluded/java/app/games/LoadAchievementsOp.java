/*
 * Achievements load operation that calls the service's setRequestsEnabled with the reload flag. An
 * AchievementsCallback wrapping this operation delivers the outcome.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import internal.AchievementsCallback;
import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class LoadAchievementsOp extends ConnectOperation {

    public final boolean forceReload;

    public LoadAchievementsOp(GoogleApiClient apiClient, boolean forceReload) {
        super(apiClient);
        this.forceReload = forceReload;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        GamesClientImpl apiClient = (GamesClientImpl) apiOperation;
        boolean forceReload = this.forceReload;
        try {
            ((GamesService) apiClient.getService()).setRequestsEnabled(new AchievementsCallback(this), forceReload);
        } catch (SecurityException e) {
            // A SecurityException fails this operation through the client's shared helper instead
            // of being rethrown.
            GamesClientImpl.failOperation(this);
        }
    }
}
