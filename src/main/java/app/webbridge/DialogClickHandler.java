/*
 * Dialog click listener whose action depends on kind. Kind 0 lets a load continue despite an SSL
 * error by calling proceed on the captured handler. Kind 1 runs a captured Runnable through
 * UnityApplication.runOnUnityMain. Any other value dismisses the dialog and cancels a JsResult.
 */
package app.webbridge;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;

import com.torvozo.util.UnityApplication;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    // Selects what the captured object is and which action runs
    public final int kind;
    public final Object handler;

    public DialogClickHandler(int kind, Object handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                SslErrorHandler handler = (SslErrorHandler) this.handler;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(handler, "$handler");
                handler.proceed();
                return;
            }
            case 1:
                // The wrapping lambda returns kotlin.Unit, the value a Kotlin function with no
                // result yields.
                UnityApplication.INSTANCE.runOnUnityMain(() -> { ((Runnable) this.handler).run(); return kotlin.Unit.INSTANCE; });
                return;
            default: {
                JsResult result = (JsResult) this.handler;
                dialogInterface.dismiss();
                // A null JsResult only closes the dialog.
                if (result != null) {
                    result.cancel();
                }
                return;
            }
        }
    }
}
