/*
 * Forwards web view download requests to the host's download handler, passing only the URL,
 * content disposition and MIME type; the user agent and content length are dropped.
 */
package app.webview.callbacks;

import android.webkit.DownloadListener;
import java.util.Objects;

public final class DownloadStartListener implements DownloadListener {
    public final com.dralanix.uniwebview.UniWebView host;

    public DownloadStartListener(com.dralanix.uniwebview.UniWebView host) {
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadHandler downloadHandler = host.f;
        // A null URL throws NullPointerException here, before the handler is reached.
        Objects.requireNonNull(url);
        downloadHandler.download(url, contentDisposition, mimeType);
    }
}
