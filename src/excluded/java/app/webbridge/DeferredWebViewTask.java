/*
 * Packs a deferred call and its arguments into a Runnable so it can be posted to another thread.
 * kind picks the action: 0 hands a WebView, a script string and a result holder with its
 * CountDownLatch to UnityWebViewInterface.runStringScriptForResult, and any other value calls m on
 * the second value.
 */
package app.webbridge;

import android.webkit.WebView;

import com.pribelia.webview.UnityWebViewInterface;

import java.util.concurrent.CountDownLatch;

import p7.o_2;
import p7.w_2;

public final class DeferredWebViewTask implements Runnable {
    // Selects which task runs; the meaning of the captured values depends on it
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DeferredWebViewTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        // Each field is cast only here, at run time, so a wrong pairing of kind and arguments
        // throws ClassCastException when the task runs, not when it is built.
        switch (this.kind) {
            case 0:
                WebView webView = (WebView) this.first;
                String str = (String) this.second;
                UnityWebViewInterface.runStringScriptForResult(webView, str, (kotlin.jvm.internal.Ref.ObjectRef) this.third, (CountDownLatch) this.fourth);
                return;
            default:
                ((w_2) this.second).m(((w_2.a_2) this.first).a, (p7.r.a_2) this.third, (o_2) this.fourth);
                return;
        }
    }
}
