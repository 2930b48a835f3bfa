/*
 * Remote call that sends a single boolean setting to the games service, with mode choosing the
 * setting. Mode 0 goes to room auto-matching, and any other mode goes to match-query enablement.
 * In both branches a callback completes the Boolean task source. A SecurityException raised while
 * getting or calling the service goes to handleTaskSecurityException instead of propagating.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import games.internal.callbacks.GamesService;

public final class BooleanCall implements RemoteCall {
    public final boolean enabled;
    public final int mode;

    public BooleanCall(int i, boolean z) {
        this.mode = i;
        this.enabled = z;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        // For example, new BooleanCall(0, true) reaches setRoomAutoMatching(..., true), while new
        // BooleanCall(1, true), or any nonzero mode, takes the default branch.
        switch (this.mode) {
            case 0: {
                boolean zParam = this.enabled;
                GamesClientImpl client = (GamesClientImpl) obj;
                TaskCompletionSource<Boolean> source = (TaskCompletionSource<Boolean>) obj2;
                try {
                    GamesService service = (GamesService) client.getService();
                    service.setRoomAutoMatching(new GamesClientImpl.AutoMatchingCallback(source), zParam);
                } catch (SecurityException e) {
                    GamesClientImpl.handleTaskSecurityException(source);
                }
                break;
            }
            default: {
                boolean zParam = this.enabled;
                GamesClientImpl client = (GamesClientImpl) obj;
                TaskCompletionSource<Boolean> source = (TaskCompletionSource<Boolean>) obj2;
                try {
                    GamesService service = (GamesService) client.getService();
                    service.setMatchQueryEnabled(new GamesClientImpl.MatchQueryCallback(source), zParam);
                } catch (SecurityException e) {
                    GamesClientImpl.handleTaskSecurityException(source);
                }
                break;
            }
        }
    }
}
