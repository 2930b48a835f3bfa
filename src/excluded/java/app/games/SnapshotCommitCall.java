/*
 * GoogleApiClient call that sends a snapshot's metadata change and contents to the service's
 * resolveSnapshotConflict, keyed by the snapshot's id. Before the remote call it requires open
 * contents, prepares any bitmap teleporter with the app's cache directory, takes the contents'
 * ParcelableExtra and closes the contents. The answer comes back through a ResultHolderCallback
 * holding this call. Failures use the CommitSnapshotResultImpl from AbstractGamesCall.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.SnapshotMetadataChangeEntity;

import games.internal.callbacks.GamesClientImpl;
import games.internal.callbacks.GamesService;
import games.internal.callbacks.ResultHolderCallback;
import gmscommon.Checks;
import snapshotdata.ParcelableExtra;

public final class SnapshotCommitCall extends AbstractGamesCall {
    public final Snapshot snapshot;
    public final SnapshotMetadataChange metadataChange;

    public SnapshotCommitCall(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        super(client);
        this.snapshot = snapshot;
        this.metadataChange = metadataChange;
    }

    @Override
    public final void doExecute(Api.AnyClient client) throws RemoteException {
        GamesClientImpl service = (GamesClientImpl) client;
        Snapshot localSnapshot = this.snapshot;
        SnapshotMetadataChange change = this.metadataChange;
        SnapshotContents contents = localSnapshot.getSnapshotContents();
        // The contents are closed further down, so submitting the same Snapshot a second time is
        // rejected by this state check.
        Checks.checkState("Snapshot already closed", !contents.isClosed());
        BitmapTeleporter teleporter = change.zzcl();
        if (teleporter != null) {
            teleporter.H0(service.getContext().getCacheDir());
        }
        // The extra is taken before close, so the service receives data read while the contents
        // were still open.
        ParcelableExtra extra = contents.zzck();
        contents.close();
        try {
            GamesService client2 = (GamesService) service.getService();
            ResultHolderCallback callback = new ResultHolderCallback(this);
            // The id comes from the snapshot's metadata, not from the change.
            String snapshotId = localSnapshot.getMetadata().getSnapshotId();
            // The change must actually be a SnapshotMetadataChangeEntity, or this cast throws
            // ClassCastException.
            client2.resolveSnapshotConflict(callback, snapshotId, (SnapshotMetadataChangeEntity) change, extra);
        } catch (SecurityException e) {
            // A SecurityException is reported through this call rather than propagated; a
            // RemoteException still leaves doExecute.
            GamesClientImpl.handleSecurityException(this);
        }
    }
}
