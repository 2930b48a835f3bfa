// Stand-in for the UniWebView plug-in's web-view controller (outside code, not served): only the
// member that the project's code reads (SessionRegistry's sessions hand it on).
package app.webview.callbacks;

import com.dralanix.uniwebview.UniWebView;

public class WebViewController {
    public UniWebView webView;
}
