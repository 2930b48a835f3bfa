/*
 * Turns a failed translation task into a TranslateFailureReport carrying the exception and its
 * request id, and has UnityApplication run that report on the Unity main thread.
 */
package com.torvozo.unitranslate;

import com.torvozo.util.UnityApplication;
import com.google.android.gms.tasks.OnFailureListener;

public final class TranslateFailureHandler implements OnFailureListener {
    public final long requestId;

    public TranslateFailureHandler(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public final void onFailure(Exception exc) {
        UnityApplication.INSTANCE.runOnUnityMain(new UniTranslate.TranslateFailureReport(exc, this.requestId));
    }
}
