/*
 * Status-only score submission result. getScoreData builds a new ScoreSubmissionData from
 * DataHolder.H0() on every call, and release has an empty body.
 */
package app.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

public final class SubmitScoreResultImpl implements Leaderboards.SubmitScoreResult {
    public final Status status;

    public SubmitScoreResultImpl(Status status) {
        this.status = status;
    }

    @Override
    public final ScoreSubmissionData getScoreData() {
        return new ScoreSubmissionData(DataHolder.H0());
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void release() {
    }
}
