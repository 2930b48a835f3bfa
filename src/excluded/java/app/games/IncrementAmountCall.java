/*
 * Remote call that forwards an id, an amount and the force flag to submitAmount, passing the task
 * source along for completion.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;

public final class IncrementAmountCall implements RemoteCall {
    public final String id;
    public final int amount;
    public final boolean force;

    public IncrementAmountCall(String str, int i, boolean z) {
        this.id = str;
        this.amount = i;
        this.force = z;
    }

    /**
     * The fourth submitAmount argument is always false; only the last boolean comes from force.
     */
    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        String str = this.id;
        int i = this.amount;
        boolean z = this.force;
        ((GamesClientImpl) obj).submitAmount((TaskCompletionSource) obj2, str, i, false, z);
    }
}
