/*
 * Task-based remote call that sends a boolean flag to the service's setInvitationsEnabled, with
 * completion going through an EventsTaskCallback.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class SetBoolRemoteCall implements RemoteCall {

    public final boolean flag;

    public SetBoolRemoteCall(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        boolean flag = this.flag;
        GamesClientImpl apiClient = (GamesClientImpl) client;
        TaskCompletionSource source = (TaskCompletionSource) completionSource;
        // The client's pendingEvents are flushed before the service call, which is the same order
        // the event load operations use.
        apiClient.pendingEvents.flush();
        try {
            ((GamesService) apiClient.getService()).setInvitationsEnabled(new GamesClientImpl.EventsTaskCallback(source), flag);
        } catch (SecurityException e) {
            // A SecurityException fails the task; a RemoteException propagates from accept.
            GamesClientImpl.failTask(source);
        }
    }
}
