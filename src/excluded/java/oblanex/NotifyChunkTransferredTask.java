/*
 * Remote request telling the asset pack service that one chunk of a slice has been transferred.
 * The chunk is identified by session, module, slice and chunk number packed into a Bundle, and the
 * reply is routed to a NotifyChunkTransferredCallback bound to the caller's completion source.
 */
package oblanex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import internal.AssetPackRemoteService;
import internal.RemoteTask;

public final class NotifyChunkTransferredTask extends RemoteTask {

    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final TaskCompletionSource completionSource;
    public final AssetPackService service;

    /**
     * The first completion source is handed to RemoteTask, while callerCompletionSource is stored
     * and passed to the callback.
     */
    public NotifyChunkTransferredTask(AssetPackService service, TaskCompletionSource completionSource, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskCompletionSource callerCompletionSource) {
        super(completionSource);
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.completionSource = callerCompletionSource;
        this.service = service;
    }

    @Override
    public final void execute() {
        try {
            IInterface binder = service.serviceManager.remoteService;
            Bundle extrasBundle = new Bundle();
            extrasBundle.putInt("session_id", sessionId);
            extrasBundle.putString("module_name", moduleName);
            extrasBundle.putString("slice_id", sliceId);
            extrasBundle.putInt("chunk_number", chunkNumber);
            ((AssetPackRemoteService) binder).notifyChunkTransferred(service.packageName, extrasBundle, AssetPackService.createExtras(), new
                    NotifyChunkTransferredCallback(service, completionSource));
        } catch (RemoteException e) {
            // On RemoteException only the error is logged; the completion source is not completed
            // here.
            AssetPackService.logger.logError(e, "notifyChunkTransferred");
        }
    }
}
