/*
 * Remote request reporting that a module of a session has completed, sending only the session id
 * and module name in the Bundle. The callback receives the caller's completion source together
 * with the session id, module name and status, so status is not sent to the service but is
 * available when the reply arrives.
 */
package oblanex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import internal.AssetPackRemoteService;
import internal.RemoteTask;

public final class NotifyModuleCompletedTask extends RemoteTask {

    public final int sessionId;
    public final String moduleName;
    public final TaskCompletionSource completionSource;
    public final int status;
    public final AssetPackService service;

    /**
     * The parameter order differs from the chunk tasks: the caller's completion source comes
     * before status.
     */
    public NotifyModuleCompletedTask(AssetPackService service, TaskCompletionSource completionSource, int sessionId, String moduleName, TaskCompletionSource callerCompletionSource, int status) {
        super(completionSource);
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.completionSource = callerCompletionSource;
        this.status = status;
        this.service = service;
    }

    @Override
    public final void execute() {
        try {
            IInterface binder = service.serviceManager.remoteService;
            Bundle extrasBundle = new Bundle();
            extrasBundle.putInt("session_id", sessionId);
            extrasBundle.putString("module_name", moduleName);
            ((AssetPackRemoteService) binder).notifyModuleCompleted(service.packageName, extrasBundle, AssetPackService.createExtras(), new
                    NotifyModuleCompletedCallback(service, completionSource, sessionId, moduleName, status));
        } catch (RemoteException e) {
            // A RemoteException is only logged; the completion source is not completed on this
            // path.
            AssetPackService.logger.logError(e, "notifyModuleCompleted");
        }
    }
}
