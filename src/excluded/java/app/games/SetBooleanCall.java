/*
 * Remote call that sends one boolean to setPlayerMuted, with null as the middle argument, and
 * completes a Boolean task through a PlayerMutedCallback. A SecurityException is handed to
 * handleTaskSecurityException, so the task fails instead of the exception escaping.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import games.internal.callbacks.GamesService;

public final class SetBooleanCall implements RemoteCall {
    public final boolean enabled;

    public SetBooleanCall(boolean z) {
        this.enabled = z;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        boolean zParam = this.enabled;
        GamesClientImpl client = (GamesClientImpl) obj;
        TaskCompletionSource<Boolean> source = (TaskCompletionSource<Boolean>) obj2;
        try {
            GamesService service = (GamesService) client.getService();
            service.setPlayerMuted(new GamesClientImpl.PlayerMutedCallback(source), null, zParam);
        } catch (SecurityException e) {
            GamesClientImpl.handleTaskSecurityException(source);
        }
    }
}
