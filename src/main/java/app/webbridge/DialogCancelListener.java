/*
 * Dialog click listener with two modes chosen by kind. Kind 0 cancels a pending SslErrorHandler,
 * so the load with the failing certificate stops. Any other kind dismisses the dialog and confirms
 * a JsResult.
 */
package app.webbridge;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    // Selects what the captured object is and which action runs
    public final int kind;
    public final Object handler;

    public DialogCancelListener(int kind, Object handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                SslErrorHandler handler = (SslErrorHandler) this.handler;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(handler, "$handler");
                handler.cancel();
                return;
            }
            default: {
                JsResult result = (JsResult) this.handler;
                dialogInterface.dismiss();
                // A null JsResult is skipped after dismissing, so the dialog still closes.
                if (result != null) {
                    result.confirm();
                }
                return;
            }
        }
    }
}
