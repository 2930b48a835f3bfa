/*
 * Task-based remote call that passes a leaderboard score buffer, a start index and a page size to
 * the games service's setPopupLayout. Completion goes through a TaskCallback created from the same
 * client.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class LeaderboardScoresRemoteCall implements RemoteCall {

    public final LeaderboardScoreBuffer buffer;
    public final int startIndex;
    public final int pageSize;

    public LeaderboardScoresRemoteCall(LeaderboardScoreBuffer buffer, int startIndex, int pageSize) {
        this.buffer = buffer;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        // The buffer must be non-null, because buffer.zzcf().zzcg() is evaluated before the
        // service is called.
        LeaderboardScoreBuffer buffer = this.buffer;
        int startIndex = this.startIndex;
        int pageSize = this.pageSize;
        GamesClientImpl apiClient = (GamesClientImpl) client;
        TaskCompletionSource source = (TaskCompletionSource) completionSource;
        try {
            ((GamesService) apiClient.getService()).setPopupLayout(apiClient.new TaskCallback(source), buffer.zzcf().zzcg(), startIndex, pageSize);
        } catch (SecurityException e) {
            // Only a SecurityException is turned into a failed task; a RemoteException leaves
            // accept.
            GamesClientImpl.failTask(source);
        }
    }
}
