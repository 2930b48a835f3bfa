/*
 * Runs one of two deferred actions chosen by kind: 0 invokes a listener holder's dispatch and logs
 * any RemoteException, while any other kind force-releases a timed wake lock that is still held.
 * The target must match the kind, or the cast throws ClassCastException.
 */
package ads.client;

import android.os.RemoteException;
import android.util.Log;

public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    ((AdListenerHolder) target).listener.dispatch();
                } catch (RemoteException remoteException) {
                    AdLog.warn("#007 Could not call remote method.", remoteException);
                }
                break;
            default:
                power.TimedWakeLock wakeLock = (power.TimedWakeLock) target;
                synchronized (wakeLock.lock) {
                    if (wakeLock.isHeld()) {
                        String tag = String.valueOf(wakeLock.tag);
                        Log.e("WakeLock", tag.concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLock.releaseHeld();
                        // If releaseHeld left the lock held, the count is reset to 1 before one
                        // more release call.
                        if (wakeLock.isHeld()) {
                            wakeLock.refCount = 1;
                            wakeLock.release();
                        }
                    }
                }
        }
    }
}
