/*
 * Operation that calls the service's setPlayerMuted with an account name and a fixed false flag.
 * Its result goes to an OperationCallback wrapping this operation. LoadSnapshotOp makes the same
 * call with a caller-chosen flag.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class LoadByIdOp extends NamedOperation {

    public final String accountName;

    public LoadByIdOp(GoogleApiClient apiClient, String accountName) {
        super(apiClient);
        this.accountName = accountName;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        GamesClientImpl apiClient = (GamesClientImpl) apiOperation;
        String accountName = this.accountName;
        try {
            ((GamesService) apiClient.getService()).setPlayerMuted(new GamesClientImpl.OperationCallback(this), accountName, false);
        } catch (SecurityException e) {
            // A SecurityException is turned into a failed operation; a RemoteException propagates
            // from doExecute.
            GamesClientImpl.failOperation(this);
        }
    }
}
