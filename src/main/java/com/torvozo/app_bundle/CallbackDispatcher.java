/*
 * Routes Play services task successes and activity results by the integer kind fixed at
 * construction. A single class can then serve several callers, with the handler as its only other
 * state.
 */
package com.torvozo.app_bundle;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.torvozo.camera.ImagePicker;
import com.torvozo.unitranslate.UniTranslate;
import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

public final class CallbackDispatcher implements OnSuccessListener, ActivityResultCallback {
    public final int kind;
    public final Function1 handler;

    public CallbackDispatcher(Function1 handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object result) {
        // Kind 0 hands a startInstall result to FeatureDelivery. Any other kind goes to
        // UniTranslate's model download path.
        switch (this.kind) {
            case 0:
                FeatureDelivery.onDownloadSucceeded(handler, result);
                break;
            default:
                UniTranslate.downloadModelSuccess(handler, result);
                break;
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        // Kind 0 passes the raw result straight to the handler. Any other kind casts it to Uri, so
        // it must be paired with a contract that yields a Uri.
        switch (this.kind) {
            case 0:
                handler.invoke(result);
                break;
            default:
                ImagePicker.handlePickedImage(handler, (Uri) result);
                break;
        }
    }
}
