// Stand-in for the UniWebView plug-in's web view (outside code, not served): a plain WebView.
package com.dralanix.uniwebview;

import android.content.Context;
import android.webkit.WebView;

public class a_2 extends WebView {
    public a_2(Context context) {
        super(context);
    }
}
