/*
 * Base for operations whose failure result is a ResultImpl wrapping the failing status; subclasses
 * cannot override this because the method is final.
 */
package app.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class GamesResultBase2 extends Games.zzb {

    public GamesResultBase2(GoogleApiClient apiClient) {
        super(apiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return new ResultImpl(status);
    }
}
