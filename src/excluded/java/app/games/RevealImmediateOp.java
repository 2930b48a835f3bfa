/*
 * Achievement reveal operation that passes itself to the client's reveal, so the result can be
 * tied to this operation's PendingResult.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import games.internal.callbacks.GamesClientImpl;

public final class RevealImmediateOp extends ApiOperation {

    public final String achievementId;

    public RevealImmediateOp(String key, GoogleApiClient apiClient, String achievementId) {
        super(apiClient, key);
        this.achievementId = achievementId;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        ((GamesClientImpl) apiOperation).reveal(this, achievementId);
    }
}
