/*
 * A Runnable that logs a call-active flag and stores it in WebState. The value is fixed at
 * construction, so the update can be posted to the UI thread.
 */
package app.webbridge;

import android.util.Log;

import com.pribelia.webview.WebState;

public final class CallActiveUpdater implements Runnable {
    public final boolean active;

    public CallActiveUpdater(boolean active) {
        this.active = active;
    }

    @Override
    public final void run() {
        Log.i("Assistant", "runOnUiThread setVideoCallActive: " + this.active);
        WebState.INSTANCE.setCallActive(this.active);
    }
}
