/*
 * Operation that calls the service's setPlayerMuted with an account name and the caller's reload
 * flag, with results going to an OperationCallback wrapping this operation. It differs from
 * LoadByIdOp only in that flag.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class LoadSnapshotOp extends NamedOperation {

    public final String accountName;
    public final boolean forceReload;

    public LoadSnapshotOp(GoogleApiClient apiClient, String accountName, boolean forceReload) {
        super(apiClient);
        this.accountName = accountName;
        this.forceReload = forceReload;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        GamesClientImpl apiClient = (GamesClientImpl) apiOperation;
        String accountName = this.accountName;
        boolean forceReload = this.forceReload;
        try {
            ((GamesService) apiClient.getService()).setPlayerMuted(new GamesClientImpl.OperationCallback(this), accountName, forceReload);
        } catch (SecurityException e) {
            // A SecurityException fails this operation through the shared helper instead of
            // escaping doExecute.
            GamesClientImpl.failOperation(this);
        }
    }
}
