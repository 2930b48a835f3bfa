/*
 * Task-based remote call that sends a key and a boolean flag to the games service's setGameMuted.
 * The supplied TaskCompletionSource is wrapped in a VoidCallback so the service can complete the
 * task.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;

public final class ArgPairRemoteCall implements RemoteCall {

    public final String key;
    public final boolean flag;

    public ArgPairRemoteCall(String key, boolean flag) {
        this.key = key;
        this.flag = flag;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        String key = this.key;
        boolean flag = this.flag;
        GamesClientImpl apiClient = (GamesClientImpl) client;
        TaskCompletionSource source = (TaskCompletionSource) completionSource;
        try {
            ((GamesService) apiClient.getService()).setGameMuted(new GamesClientImpl.VoidCallback(source), key, flag);
        } catch (SecurityException e) {
            // A SecurityException fails the task instead of escaping; a RemoteException is not
            // caught and propagates out of accept.
            GamesClientImpl.failTask(source);
        }
    }
}
