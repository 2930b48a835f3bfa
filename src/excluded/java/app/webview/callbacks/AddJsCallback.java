/*
 * Reports the outcome of adding JavaScript to a web view through the owner's message sender as an
 * AddJavaScriptFinished result. The value from the web view is read as a string: "null" counts as
 * success with code "0" and empty data, and anything else as failure.
 */
package app.webview.callbacks;

import android.webkit.ValueCallback;

import com.dralanix.uniwebview.WebViewOwner;

import java.util.Objects;

import app.telemetry.ResultPayload;
import kotlin.jvm.internal.Intrinsics;

public final class AddJsCallback implements ValueCallback {
    /**
     * Copied into every payload this callback sends.
     */
    public final String identifier;

    public final WebViewOwner owner;

    public AddJsCallback(WebViewOwner owner, String identifier) {
        this.identifier = identifier;
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String identifier = this.identifier;
        WebViewOwner owner = this.owner;
        String result = (String) value;
        WebViewLogger.INSTANCE.debug("Receive callback of adding JavaScript: " + result);
        if (Intrinsics.areEqual(result, "null")) {
            ResultPayload payload = new ResultPayload(identifier, "0", "");
            owner.messageSender.sendResult(owner.name, AnimationEvent.AddJavaScriptFinished, payload);
        } else {
            Objects.requireNonNull(result);
            // Any other value is passed on unchanged as the data, with code "-1".
            ResultPayload payload = new ResultPayload(identifier, "-1", result);
            owner.messageSender.sendResult(owner.name, AnimationEvent.AddJavaScriptFinished, payload);
        }
    }
}
