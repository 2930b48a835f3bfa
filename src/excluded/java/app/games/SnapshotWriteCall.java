/*
 * GoogleApiClient call that commits snapshot contents and a metadata change to the games service
 * under an explicit id and name. doExecute requires open contents, prepares any bitmap teleporter
 * with the app's cache directory, takes the contents' ParcelableExtra, closes the contents and
 * then calls commitSnapshot. The call goes through a SnapshotResultCallback bound to this call. A
 * SecurityException is passed to handleSecurityException with this call.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.SnapshotMetadataChangeEntity;

import games.internal.callbacks.GamesClientImpl;
import games.internal.callbacks.GamesService;
import gmscommon.Checks;
import snapshotdata.ParcelableExtra;

public final class SnapshotWriteCall extends GamesResultBase2 {
    public final String snapshotId;
    public final String snapshotName;
    public final SnapshotMetadataChange metadataChange;
    public final SnapshotContents contents;

    public SnapshotWriteCall(GoogleApiClient googleApiClient, String str, String str2, SnapshotMetadataChange snapshotMetadataChange, SnapshotContents snapshotContents) {
        super(googleApiClient);
        this.snapshotId = str;
        this.snapshotName = str2;
        this.metadataChange = snapshotMetadataChange;
        this.contents = snapshotContents;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        GamesClientImpl client = (GamesClientImpl) anyClient;
        String str = this.snapshotId;
        String str2 = this.snapshotName;
        SnapshotMetadataChange snapshotMetadataChange = this.metadataChange;
        SnapshotContents snapshotContents = this.contents;
        // The contents are closed below, so handing the same SnapshotContents to a second call
        // fails this check.
        Checks.checkState("SnapshotContents already closed", !snapshotContents.isClosed());
        BitmapTeleporter teleporter = snapshotMetadataChange.zzcl();
        if (teleporter != null) {
            teleporter.H0(client.getContext().getCacheDir());
        }
        ParcelableExtra contentsExtra = snapshotContents.zzck();
        // Closing comes before the service call, so the contents end up closed even if getService
        // or commitSnapshot throws.
        snapshotContents.close();
        try {
            GamesService service = (GamesService) client.getService();
            GamesClientImpl.SnapshotResultCallback t2 = new GamesClientImpl.SnapshotResultCallback(this);
            // The cast requires the change to be a SnapshotMetadataChangeEntity; any other
            // implementation throws ClassCastException.
            SnapshotMetadataChangeEntity entity2 = (SnapshotMetadataChangeEntity) snapshotMetadataChange;
            service.commitSnapshot(t2, str, str2, entity2, contentsExtra);
        } catch (SecurityException e) {
            GamesClientImpl.handleSecurityException(this);
        }
    }
}
