/*
 * Operation that sets an achievement's step count by calling the client's setSteps with itself,
 * the achievement id and the step count.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import games.internal.callbacks.GamesClientImpl;

public final class SetAchievementStepsOp extends ApiOperation {

    public final String achievementId;
    public final int steps;

    public SetAchievementStepsOp(String key, GoogleApiClient apiClient, String achievementId, int steps) {
        super(apiClient, key);
        this.achievementId = achievementId;
        this.steps = steps;
    }

    @Override
    public final void doExecute(Api.AnyClient apiOperation) throws RemoteException {
        ((GamesClientImpl) apiOperation).setSteps(this, achievementId, steps);
    }
}
