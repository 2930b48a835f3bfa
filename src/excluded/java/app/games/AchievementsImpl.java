/*
 * Implements the achievements API by wrapping each request in an operation object and handing it
 * to the supplied GoogleApiClient. The one exception is the achievements intent, which is fetched
 * synchronously from the games service. The fire-and-forget methods (increment, reveal, setSteps,
 * unlock) discard the PendingResult that execute returns, while their immediate variants return it
 * to the caller. Loading uses enqueue instead of execute, so the request can be accepted before
 * the client has finished connecting. Each achievement operation receives the achievement id
 * twice, once as its key and once as its payload.
 */
package app.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

import common.BaseGamesClient;
import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class AchievementsImpl implements Achievements {

    @Override
    public final Intent getAchievementsIntent(GoogleApiClient apiClient) {
        // Games.zza supplies the client whose service is cast to GamesService on the next call.
        BaseGamesClient client = Games.zza(apiClient);
        Intent intent;
        try {
            intent = ((GamesService) client.getService()).getAchievementsIntent();
        } catch (RemoteException e) {
            // A remote failure is passed to the shared handler instead of being thrown, and the
            // method then returns null, so callers must be ready for a null intent.
            GamesClientImpl.handleRemoteException(e);
            intent = null;
        }
        return intent;
    }

    @Override
    public final void increment(GoogleApiClient apiClient, String achievementId, int numSteps) {
        // The PendingResult from execute is dropped here, so the caller gets no completion signal
        // for the increment.
        apiClient.execute(new IncrementOp(achievementId, apiClient, achievementId, numSteps));
    }

    @Override
    public final PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient apiClient, String achievementId, int numSteps) {
        return apiClient.execute(new IncrementImmediateOp(achievementId, apiClient, achievementId, numSteps));
    }

    @Override
    public final PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
        // enqueue, unlike the execute calls around it, lets the load be queued while the client is
        // still connecting.
        return apiClient.enqueue(new LoadAchievementsOp(apiClient, forceReload));
    }

    @Override
    public final void reveal(GoogleApiClient apiClient, String achievementId) {
        apiClient.execute(new RevealOp(achievementId, apiClient, achievementId));
    }

    @Override
    public final PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient apiClient, String achievementId) {
        return apiClient.execute(new RevealImmediateOp(achievementId, apiClient, achievementId));
    }

    @Override
    public final void setSteps(GoogleApiClient apiClient, String achievementId, int numSteps) {
        apiClient.execute(new SetStepsOp(achievementId, apiClient, achievementId, numSteps));
    }

    @Override
    public final PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient apiClient, String achievementId, int numSteps) {
        return apiClient.execute(new SetAchievementStepsOp(achievementId, apiClient, achievementId, numSteps));
    }

    @Override
    public final void unlock(GoogleApiClient apiClient, String achievementId) {
        apiClient.execute(new UnlockOp(achievementId, apiClient, achievementId));
    }

    @Override
    public final PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, String achievementId) {
        return apiClient.execute(new UnlockImmediateOp(achievementId, apiClient, achievementId));
    }
}
