/*
 * Handles the cancel button of an HTTP authentication dialog by cancelling the pending request
 * through its HttpAuthHandler, so the web view stops waiting for credentials.
 */
package app.webview.callbacks;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

public final class HttpAuthCancelClickListener implements DialogInterface.OnClickListener {
    public final HttpAuthHandler handler;

    public HttpAuthCancelClickListener(HttpAuthHandler httpAuthHandler) {
        this.handler = httpAuthHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.handler.cancel();
    }
}
