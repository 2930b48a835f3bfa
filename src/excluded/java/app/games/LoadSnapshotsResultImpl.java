/*
 * Snapshot load result that carries only a status; used by GamesResultBase as its failure result.
 */
package app.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class LoadSnapshotsResultImpl implements Snapshots.LoadSnapshotsResult {

    public final Status status;

    public LoadSnapshotsResultImpl(Status status) {
        this.status = status;
    }

    @Override
    public final void release() { }

    @Override
    public final SnapshotMetadataBuffer getSnapshots() {
        // Each call builds a new buffer over DataHolder.H0(), so repeated calls return separate
        // buffer objects.
        return new SnapshotMetadataBuffer(DataHolder.H0());
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
