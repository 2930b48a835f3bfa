// Stand-in for the UniWebView plug-in's web view (outside code, not served): a plain WebView.
package com.dralanix.uniwebview;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.callbacks.AuthDialogHost;
import app.webview.callbacks.SessionRegistry;
import app.webview.callbacks.WebViewController;

public class UniWebView extends WebView {
    public final AuthDialogHost uniWebViewClient;

    public UniWebView(Context context) {
        super(context);
        uniWebViewClient = new AuthDialogHost(context);
        setWebViewClient(uniWebViewClient);
        // The page's video entering or leaving fullscreen goes to the plug-in's hook.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                fullscreenChanged(true);
            }

            @Override
            public void onHideCustomView() {
                fullscreenChanged(false);
            }
        });
    }

    private void fullscreenChanged(boolean fullscreen) {
        if (d.a.a.FullscreenChangeHook.listener != null) d.a.a.FullscreenChangeHook.listener.invoke(this, fullscreen);
    }

    /** A named web view registers its controller in the session registry, as the plug-in does. */
    public UniWebView(Context context, String name) {
        this(context);
        WebViewController controller = new WebViewController();
        controller.webView = this;
        SessionRegistry.instance.sessions.put(name, controller);
    }
}
