/*
 * Wraps another RemoteCall so that a RemoteException or SecurityException it throws fails the task
 * instead of escaping accept. Both switch branches run the same steps, so mode does not change the
 * behaviour.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;

public final class CallWrapper implements RemoteCall {
    public final RemoteCall call;
    public final int mode;

    public CallWrapper(RemoteCall remoteCall, int mode) {
        this.mode = mode;
        this.call = remoteCall;
    }

    @Override
    public final void accept(Object gamesClient, Object taskSource) {
        switch (this.mode) {
            case 0: {
                RemoteCall wrapped = (RemoteCall) this.call;
                GamesClientImpl client = (GamesClientImpl) gamesClient;
                TaskCompletionSource source = (TaskCompletionSource) taskSource;
                try {
                    wrapped.accept(client, source);
                } catch (RemoteException | SecurityException e) {
                    // If the wrapped call already completed the task before throwing,
                    // trySetException keeps that outcome rather than raising IllegalStateException
                    // as setException would.
                    source.trySetException(e);
                }
                break;
            }
            default: {
                RemoteCall remoteCall = (RemoteCall) this.call;
                GamesClientImpl client = (GamesClientImpl) gamesClient;
                TaskCompletionSource source = (TaskCompletionSource) taskSource;
                try {
                    remoteCall.accept(client, source);
                } catch (RemoteException | SecurityException e) {
                    source.trySetException(e);
                }
                break;
            }
        }
    }
}
