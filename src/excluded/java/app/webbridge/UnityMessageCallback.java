/*
 * Receives the string result of a JavaScript evaluation and forwards it to UnityWebViewInterface:
 * kind 0 goes to ignoreJavascriptResult and any other kind to logJavascriptResult. It keeps no
 * other state.
 */
package app.webbridge;

import android.webkit.ValueCallback;

import com.pribelia.webview.UnityWebViewInterface;

public final class UnityMessageCallback implements ValueCallback<String> {
    // Selects which result handler runs
    public final int kind;

    public UnityMessageCallback(int i) {
        this.kind = i;
    }

    @Override
    public final void onReceiveValue(String str) {
        switch (this.kind) {
            case 0:
                UnityWebViewInterface.ignoreJavascriptResult(str);
                return;
            default:
                UnityWebViewInterface.logJavascriptResult(str);
                return;
        }
    }
}
