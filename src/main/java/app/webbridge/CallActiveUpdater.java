package app.webbridge;

import android.util.Log;

import com.pribelia.webview.WebState;

public final class CallActiveUpdater implements Runnable {
    public final boolean $active;

    public CallActiveUpdater(boolean z) {
        this.$active = z;
    }

    @Override
    public final void run() {
        boolean z = this.$active;
        Log.i("Assistant", "runOnUiThread setVideoCallActive: " + z);
        WebState.INSTANCE.setCallActive(z);
    }
}
