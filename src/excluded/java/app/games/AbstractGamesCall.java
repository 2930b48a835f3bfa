/*
 * Base for Games API calls run through a GoogleApiClient. Whenever such a call fails, the result
 * is a CommitSnapshotResultImpl wrapping the failure Status. Subclasses such as SnapshotCommitCall
 * supply the execution.
 */
package app.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class AbstractGamesCall extends Games.zzb {
    public AbstractGamesCall(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return new CommitSnapshotResultImpl(status);
    }
}
