package app.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;

public final class UpdateAchievementResultImpl implements Achievements.UpdateAchievementResult {
    public final ApiOperation achievement;
    public final Status status;

    public UpdateAchievementResultImpl(ApiOperation operation, Status status) {
        this.achievement = operation;
        this.status = status;
    }

    @Override
    public final String getAchievementId() {
        // Reads the id from the operation on every call, so a null operation throws here, not at
        // construction.
        return achievement.achievementId;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
