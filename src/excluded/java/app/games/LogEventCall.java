/*
 * Remote call that sends a name, a long value and a tag to the service's submitScore, completing
 * the Void task through a SubmitScoreCallback. A SecurityException while getting or calling the
 * service goes to handleTaskSecurityException, while a RemoteException propagates out of accept.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import games.internal.callbacks.GamesService;

public final class LogEventCall implements RemoteCall {
    public final String name;
    public final long timestamp;
    public final String tag;

    /**
     * The constructor takes the long first, then the name, then the tag, which differs from the
     * field order.
     */
    public LogEventCall(long j, String str, String str2) {
        this.name = str;
        this.timestamp = j;
        this.tag = str2;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        String str = this.name;
        long j = this.timestamp;
        String str2 = this.tag;
        GamesClientImpl client = (GamesClientImpl) obj;
        TaskCompletionSource<Void> source = (TaskCompletionSource<Void>) obj2;
        try {
            GamesService service = (GamesService) client.getService();
            GamesClientImpl.SubmitScoreCallback callback = new GamesClientImpl.SubmitScoreCallback(source);
            service.submitScore(callback, str, j, str2);
        } catch (SecurityException e) {
            GamesClientImpl.handleTaskSecurityException(source);
        }
    }
}
