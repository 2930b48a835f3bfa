/*
 * Remote call that sends an id and a count to incrementAchievement together with its task source,
 * so, unlike IncrementCall, it gives that method a source to complete. The id is stored as an
 * Object and cast back to String in accept.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;

public final class SetStepsCall implements RemoteCall {
    public final Object value;
    public int steps;

    public SetStepsCall(String str, int i) {
        this.value = str;
        this.steps = i;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        String str = (String) this.value;
        int i = this.steps;
        ((GamesClientImpl) obj).incrementAchievement((TaskCompletionSource) obj2, str, i);
    }
}
