// Stand-in for the UniWebView plug-in's web-view client (outside code, not served; also named d.a.a.o_2):
// hands each request to the request listener and then to the interceptor.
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
    public interface RequestListener {
        void onRequest(WebView view, WebResourceRequest request);
    }

    public final Context context;
    public RequestListener requestListener;
    public Interceptor interceptor;

    public AuthDialogHost(Context context) {
        this.context = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (requestListener != null) requestListener.onRequest(view, request);
        return interceptor != null ? interceptor.shouldInterceptRequest(view, request) : null;
    }
}
