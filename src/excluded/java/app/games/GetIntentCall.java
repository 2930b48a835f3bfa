/*
 * Remote call that asks the games service for a player-search intent from a query string and
 * minimum and maximum result counts, then completes the Intent task with it. A RemoteException is
 * passed to handleRemoteException and set on the task, and accept then returns without setting a
 * result.
 */
package app.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import games.internal.callbacks.GamesService;

public final class GetIntentCall implements RemoteCall {
    public final String query;
    public final int minResults;
    public final int maxResults;

    public GetIntentCall(String query, int minResults, int maxResults) {
        this.query = query;
        this.minResults = minResults;
        this.maxResults = maxResults;
    }

    @Override
    public final void accept(Object gamesClient, Object taskSource) {
        String queryCopy = this.query;
        int minResultsCopy = this.minResults;
        int maxResultsCopy = this.maxResults;
        GamesClientImpl client = (GamesClientImpl) gamesClient;
        TaskCompletionSource<Intent> source = (TaskCompletionSource<Intent>) taskSource;
        // Set only if the remote call succeeds; if it throws, the task fails with the exception
        // rather than succeeding with a null intent.
        Intent intent = null;
        try {
            // The service takes the two counts before the query, which is the reverse of the
            // constructor order.
            intent = ((GamesService) client.getService()).getPlayerSearchIntent(minResultsCopy, maxResultsCopy, queryCopy);
        } catch (RemoteException e) {
            GamesClientImpl.handleRemoteException(e);
            source.setException(e);
            return;
        }
        // setResult throws if the task is already complete, so this must be the only completion
        // after a successful call.
        source.setResult(intent);
    }
}
