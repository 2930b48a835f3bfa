/*
 * Tracks the Custom Tabs service binding for a safe-browsing session. On connect it stores the
 * client on the session and calls show() if a show is already pending. On disconnect it clears the
 * client.
 */
package app.webview.callbacks;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

public final class CustomTabsConnection extends CustomTabsServiceConnection {
    public final SafeBrowsingSession owner;

    public CustomTabsConnection(SafeBrowsingSession owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        this.owner.client = client;
        if (this.owner.showWhenReady) {
            this.owner.show();
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.owner.client = null;
    }
}
