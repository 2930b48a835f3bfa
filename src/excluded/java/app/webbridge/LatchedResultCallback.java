/*
 * Receives the string result of a JavaScript evaluation and passes it, together with the shared
 * CountDownLatch and an output holder, to one of two UnityWebViewInterface store methods.
 */
package app.webbridge;

import android.webkit.ValueCallback;

import com.pribelia.webview.UnityWebViewInterface;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

public final class LatchedResultCallback implements ValueCallback<String> {
    // Selects which result handler runs
    public final int kind;
    public final CountDownLatch $latch;
    public final Serializable $out;

    public LatchedResultCallback(Serializable serializable, CountDownLatch countDownLatch, int i) {
        this.kind = i;
        this.$out = serializable;
        this.$latch = countDownLatch;
    }

    @Override
    public final void onReceiveValue(String str) {
        // Kind 0 expects $out to be a Ref.ObjectRef and stores the string there; any other kind
        // expects a Ref.BooleanRef instead.
        switch (this.kind) {
            case 0:
                UnityWebViewInterface.storeStringResult((kotlin.jvm.internal.Ref.ObjectRef) this.$out, this.$latch, str);
                return;
            default:
                UnityWebViewInterface.storeBooleanResult((kotlin.jvm.internal.Ref.BooleanRef) this.$out, this.$latch, str);
                return;
        }
    }
}
