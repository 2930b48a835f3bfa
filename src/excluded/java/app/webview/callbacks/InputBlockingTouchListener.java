/*
 * Touch listener that gates touches on the web view by the controller's interactionEnabled flag,
 * read on every event so that changes to the flag take effect at once.
 */
package app.webview.callbacks;

import android.view.MotionEvent;
import android.view.View;

public final class InputBlockingTouchListener implements View.OnTouchListener {
    public final WebViewController controller;

    public InputBlockingTouchListener(WebViewController webViewController) {
        this.controller = webViewController;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        WebViewController webViewController = this.controller;
        // Consume the touch when interaction is disabled
        return !webViewController.interactionEnabled;
    }
}
