/*
 * Runnable that runs one of five fixed actions on a stored target, chosen by kind. The target must
 * have the type the chosen branch casts to, or run() throws ClassCastException.
 */
package camera.pipeline;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvozo.cosapp.AfterCaughtCrashActivity;
import com.torvozo.cosapp.ExtendedPlayerActivity;
import com.google.android.exoplayer2.source.dash.DashMediaSource;

import app.media.CameraController;
import listenable.CameraFuture;

/** Runs one of several deferred actions on a target, selected by {@code kind}. */
public final class DispatchRunnable implements Runnable {
    /**
     * 0 cancels a CameraFuture, 1 fades in a layout, 2 cleans up a video player, 3 calls u() on a
     * DashMediaSource, and any other value refreshes a CameraController.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // The pending flag is set before refresh() is called, so the controller is already
            // marked during the refresh.
            default: {
                ((CameraController)this.target).pendingRefresh = true;
                ((CameraController)this.target).refresh();
                return;
            }
            case 3: {
                final DashMediaSource dashMediaSource = (DashMediaSource)this.target;
                final int n = DashMediaSource.N;
                dashMediaSource.u();
                return;
            }
            case 2: {
                ExtendedPlayerActivity.cleanupAfterVideoEnded((ExtendedPlayerActivity)this.target);
                return;
            }
            case 1: {
                AfterCaughtCrashActivity.fadeInLayout((ConstraintLayout)this.target);
                return;
            }
            case 0: {
                ((CameraFuture)this.target).cancel(true);
                return;
            }
        }
    }
}
