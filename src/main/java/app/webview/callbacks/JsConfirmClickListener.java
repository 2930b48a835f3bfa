/*
 * Confirms a JavaScript dialog when its button is clicked: the dialog is dismissed first, then the
 * JsResult is confirmed, and a null result only dismisses the dialog.
 */
package app.webview.callbacks;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsConfirmClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public JsConfirmClickListener(JsResult jsResult) {
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (this.result != null) {
            this.result.confirm();
        }
    }
}
