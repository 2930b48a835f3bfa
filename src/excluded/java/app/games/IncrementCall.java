/*
 * Remote call that increments an achievement by the stored amount through incrementAchievement,
 * passing null where other calls pass a task source. Both constructors set the same two fields and
 * differ only in parameter order.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;

import games.internal.callbacks.GamesClientImpl;

public class IncrementCall implements RemoteCall {
    public final int amount;
    public final String achievementId;

    public IncrementCall(int i, String str) {
        this.amount = i;
        this.achievementId = str;
    }

    public IncrementCall(String str, int i) {
        this.achievementId = str;
        this.amount = i;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        String str = this.achievementId;
        int i = this.amount;
        ((GamesClientImpl) obj).incrementAchievement(null, str, i);
    }
}
