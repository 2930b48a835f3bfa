/*
 * Menu action that downloads its URL through a new DownloadHandler built from the owner's
 * activity, name, sender and web client, with result reporting turned off. The URL's file
 * extension is passed as the MIME type argument, and the click is always consumed.
 */
package app.webview.callbacks;

import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import com.dralanix.uniwebview.WebViewOwner;

public final class ShareMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final WebViewOwner owner;
    public final String url;

    public ShareMenuClickListener(WebViewOwner owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        WebViewOwner owner = this.owner;
        String url = this.url;
        DownloadHandler downloader = new DownloadHandler(owner.activity, owner.name, owner.messageSender, owner.webClient);
        downloader.enabled = false; // Do not report the finished download
        downloader.confirmAndDownload(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
        return true;
    }
}
