/*
 * Remote request asking the asset pack service, over its binder interface, for the file descriptor
 * of one chunk of a slice. The identifying values travel in a Bundle under fixed keys. The reply
 * goes to a ChunkFileDescriptorCallback holding the caller's completion source. A RemoteException
 * during the call is logged and fails that completion source instead of propagating.
 */
package oblanex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import internal.AssetPackRemoteService;
import internal.RemoteTask;

public final class GetChunkFileDescriptorTask extends RemoteTask {

    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final TaskCompletionSource completionSource;
    public final AssetPackService service;

    /**
     * Two completion sources are taken: the first goes to the RemoteTask superclass, while
     * callerCompletionSource is kept in the field and is the one the callback and the error path
     * complete.
     */
    public GetChunkFileDescriptorTask(AssetPackService service, TaskCompletionSource completionSource, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskCompletionSource callerCompletionSource) {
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
            // The binder is read from the service manager when execute runs and cast to
            // AssetPackRemoteService below, so it must hold that interface by then.
            IInterface binder = service.serviceManager.remoteService;
            Bundle extrasBundle = new Bundle();
            extrasBundle.putInt("session_id", sessionId);
            extrasBundle.putString("module_name", moduleName);
            extrasBundle.putString("slice_id", sliceId);
            extrasBundle.putInt("chunk_number", chunkNumber);
            ((AssetPackRemoteService) binder).getChunkFileDescriptor(service.packageName, extrasBundle, AssetPackService.createExtras(), new
                    ChunkFileDescriptorCallback(service, completionSource));
        } catch (RemoteException e) {
            AssetPackService.logger.logFormat("getChunkFileDescriptor(%s, %s, %d, session=%d)", moduleName, sliceId, chunkNumber, sessionId);
            // trySetException leaves the source unchanged and returns false if it was already
            // completed, so this path cannot overwrite an earlier result.
            completionSource.trySetException(new RuntimeException(e));
        }
    }
}
