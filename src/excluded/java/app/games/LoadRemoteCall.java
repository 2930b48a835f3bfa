/*
 * Task-based remote call that hands an account name and a result limit to the client's
 * loadByAccount, together with fixed true and false flags.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;

public final class LoadRemoteCall implements RemoteCall {

    public final String accountName;
    public final int maxResults;

    public LoadRemoteCall(String accountName, int maxResults) {
        this.accountName = accountName;
        this.maxResults = maxResults;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        String accountName = this.accountName;
        int maxResults = this.maxResults;
        GamesClientImpl apiClient = (GamesClientImpl) client;
        TaskCompletionSource source = (TaskCompletionSource) completionSource;
        // The client method receives the completion source directly and does its own error
        // handling, so accept has no try block of its own.
        apiClient.loadByAccount(source, accountName, maxResults, true, false);
    }
}
