// Stand-in for the UniWebView plug-in's web view (outside code, not served): a plain WebView.
package com.dralanix.uniwebview;

import android.content.Context;
import android.webkit.WebView;

import app.webview.callbacks.AuthDialogHost;

public class a_2 extends WebView {
    public final AuthDialogHost uniWebViewClient;

    public a_2(Context context) {
        super(context);
        uniWebViewClient = new AuthDialogHost(context);
        setWebViewClient(uniWebViewClient);
    }
}
