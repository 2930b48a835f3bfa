/*
 * Snapshot commit result that carries only a status; getSnapshotMetadata returns null in every
 * case, so callers can read nothing from it but the status.
 */
package app.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

public final class CommitSnapshotResultImpl implements Snapshots.CommitSnapshotResult {

    public final Status status;

    public CommitSnapshotResultImpl(Status status) {
        this.status = status;
    }

    @Override
    public final SnapshotMetadata getSnapshotMetadata() {
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
