/*
 * Snapshot delete result that holds only a status; getSnapshotId returns null in every case, so
 * the status is all it reports.
 */
package app.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshots;

public final class DeleteSnapshotResultImpl implements Snapshots.DeleteSnapshotResult {

    public final Status status;

    public DeleteSnapshotResultImpl(Status status) {
        this.status = status;
    }

    @Override
    public final String getSnapshotId() {
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
