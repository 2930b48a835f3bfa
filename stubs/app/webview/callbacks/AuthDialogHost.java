// Stand-in for the UniWebView plug-in's web-view client (outside code, not served; also named d.a.a.o_2):
// hands each request to the request listener i and then to the interceptor j.
package app.webview.callbacks;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthDialogHost extends WebViewClient {
    public interface Interceptor {
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
    }

    /** Told of every request the page makes. */
    public interface b {
        void onRequest(WebView view, WebResourceRequest request);
    }

    public final Context context;
    public b i;
    public Interceptor j;

    public AuthDialogHost(Context context) {
        this.context = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (i != null) i.onRequest(view, request);
        return j != null ? j.shouldInterceptRequest(view, request) : null;
    }
}
