/*
 * Fire-and-forget achievement reveal that calls the client's reveal with null in place of the
 * operation.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import games.internal.callbacks.GamesClientImpl;

public final class RevealOp extends ApiOperation {

    public final String achievementId;

    public RevealOp(String key, GoogleApiClient apiClient, String achievementId) {
        super(apiClient, key);
        this.achievementId = achievementId;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        ((GamesClientImpl) apiOperation).reveal(null, achievementId);
    }
}
