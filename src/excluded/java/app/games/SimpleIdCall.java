/*
 * Remote call that loads a leaderboard page, passing the stored id, count and page to
 * loadLeaderboardPage. The response arrives through a LeaderboardPageCallback bound to the task
 * source. A SecurityException is routed to handleTaskSecurityException.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import games.internal.callbacks.GamesService;

public final class SimpleIdCall implements RemoteCall {
    public final String name;
    public final int count;
    public final int page;

    public SimpleIdCall(String name, int count, int page) {
        this.name = name;
        this.count = count;
        this.page = page;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        String id = this.name;
        int count = this.count;
        int page = this.page;
        GamesClientImpl client = (GamesClientImpl) obj;
        TaskCompletionSource source = (TaskCompletionSource) obj2;
        try {
            GamesService service = (GamesService) client.getService();
            // LeaderboardPageCallback is an inner class, so it is created through the client
            // instance with client.new.
            GamesClientImpl.LeaderboardPageCallback holder = client.new LeaderboardPageCallback(source);
            service.loadLeaderboardPage(holder, id, count, page);
        } catch (SecurityException e) {
            GamesClientImpl.handleTaskSecurityException(source);
        }
    }
}
