/*
 * Remote call that unlocks an achievement by id through unlockAchievement, passing null where
 * other calls pass a task source. The type field affects only toString.
 */
package app.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;

import games.internal.callbacks.GamesClientImpl;

public final class UnlockCall implements RemoteCall {
    public final int type;
    public final String achievementId;

    public UnlockCall(String str, int i) {
        this.type = i;
        this.achievementId = str;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        String str = this.achievementId;
        ((GamesClientImpl) obj).unlockAchievement(null, str);
    }

    @Override
    public final String toString() {
        // With type 1, the id is shown in angle brackets, for example "abc" gives "<abc>". Any
        // other type falls back to Object.toString.
        switch (this.type) {
            case 1:
                String str = this.achievementId;
                // The capacity adds 2 for the two brackets.
                StringBuilder sb = new StringBuilder(str.length() + 2);
                sb.append("<");
                sb.append(str);
                sb.append(">");
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
