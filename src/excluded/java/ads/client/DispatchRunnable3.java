/*
 * Runs one of three deferred actions, chosen by kind. Kind 0 invokes a remote call through a
 * RemoteCallHolder's delegate. Kind 1 clears and resets a native ad controller. Any other kind
 * runs the payload as a Runnable. The payload's type must match kind, or the cast throws
 * ClassCastException.
 */
package ads.client;

import android.os.RemoteException;

import java.util.ArrayDeque;

import nativead.NativeAdController;
import nativead.NativeAdHolder;
import tasks.CleanerRegistry;

public final class DispatchRunnable3 implements Runnable {

    public final int kind;
    public final Object payload;

    public DispatchRunnable3(final int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                try {
                    ((RemoteCallHolder) payload).delegate.call();
                    return;
                } catch (RemoteException ex) {
                    // The RemoteException is logged and swallowed, so run returns normally and the
                    // thread executing it is not disturbed.
                    AdLog.error("#007 Could not call remote method.", ex);
                    return;
                }
            case 1:
                final NativeAdController controller = ((NativeAdHolder) payload).controller;
                controller.listener = null;
                controller.reset();
                return;
            default:
                final Runnable task = (Runnable) payload;
                // A new empty ArrayDeque replaces whatever CleanerRegistry.queue held before the
                // task runs, so the task starts with an empty queue.
                CleanerRegistry.queue.set(new ArrayDeque<>());
                task.run();
        }


    }

}
