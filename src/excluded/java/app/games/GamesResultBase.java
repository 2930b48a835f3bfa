/*
 * Base for operations whose failure result is a LoadSnapshotsResultImpl, which pairs the failing
 * status with an empty snapshot buffer.
 */
package app.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class GamesResultBase extends Games.zzb {

    public GamesResultBase(GoogleApiClient apiClient) {
        super(apiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return new LoadSnapshotsResultImpl(status);
    }
}
