/*
 * Base for Games API calls run through a GoogleApiClient. When a call fails, the result is a
 * DeleteSnapshotResultImpl holding the failure Status. Subclasses define how the call executes.
 */
package app.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class AbstractGamesResultCall extends Games.zzb {
    public AbstractGamesResultCall(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return new DeleteSnapshotResultImpl(status);
    }
}
