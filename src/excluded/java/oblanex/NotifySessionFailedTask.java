/*
 * Remote request informing the asset pack service that a whole session failed; only the session id
 * goes into the Bundle. The reply is delivered to a NotifySessionFailedCallback bound to the
 * caller's completion source, while a RemoteException during the call is only logged.
 */
package oblanex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import internal.AssetPackRemoteService;
import internal.RemoteTask;

public final class NotifySessionFailedTask extends RemoteTask {

    public final int sessionId;
    public final TaskCompletionSource completionSource;
    public final AssetPackService service;

    /**
     * completionSource goes to RemoteTask; callerCompletionSource is the one given to the
     * callback.
     */
    public NotifySessionFailedTask(AssetPackService service, TaskCompletionSource completionSource, int sessionId, TaskCompletionSource callerCompletionSource) {
        super(completionSource);
        this.sessionId = sessionId;
        this.completionSource = callerCompletionSource;
        this.service = service;
    }

    @Override
    public final void execute() {
        try {
            IInterface binder = service.serviceManager.remoteService;
            Bundle extrasBundle = new Bundle();
            extrasBundle.putInt("session_id", sessionId);
            ((AssetPackRemoteService) binder).notifySessionFailed(service.packageName, extrasBundle, AssetPackService.createExtras(), new
                    NotifySessionFailedCallback(service, completionSource));
        } catch (RemoteException e) {
            AssetPackService.logger.logError(e, "notifySessionFailed");
        }
    }
}
