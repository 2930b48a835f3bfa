/*
 * Remote call that submits a score for a string id through the games service's submitScore,
 * passing null as the first and last arguments. It can be built either from a Payload, which is
 * null-checked and leaves the score at 0, or from a string id and a score.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import common.Checks;
import games.internal.callbacks.GamesClientImpl;
import internal.GamesService;
import model.Payload;

public final class IdScoreRemoteCall implements RemoteCall {

    public final Object payload;
    /**
     * Not final, so the Payload constructor can leave it at its default of 0.
     */
    public long score;

    public IdScoreRemoteCall(Payload payload) {
        Checks.checkNotNull(payload);
        this.payload = payload;
    }

    public IdScoreRemoteCall(String payload, long score) {
        this.payload = payload;
        this.score = score;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        // The payload is cast to String here, so this call expects an instance built with the
        // (String, long) constructor.
        String payload = (String) this.payload;
        long score = this.score;
        GamesClientImpl apiClient = (GamesClientImpl) client;
        TaskCompletionSource source = (TaskCompletionSource) completionSource;
        try {
            ((GamesService) apiClient.getService()).submitScore(null, payload, score, null);
        } catch (SecurityException e) {
        }
    }
}
