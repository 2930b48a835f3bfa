/*
 * Watches navigation events of a safe-browsing Custom Tab. When the tab is hidden, it removes the
 * session from the shared SafeBrowsingManager map by name and sends SafeBrowsingFinished with an
 * empty message. Other events are only logged.
 */
package app.webview.callbacks;

import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;

public final class NavigationCallback extends CustomTabsCallback {
    public final SafeBrowsingSession owner;

    public NavigationCallback(SafeBrowsingSession owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onNavigationEvent(int navigationEvent, Bundle extras) {
        WebViewLogger logger = WebViewLogger.INSTANCE;
        logger.debug("onNavigationEvent: " + navigationEvent);
        // 6: the custom tab was hidden
        if (navigationEvent == 6) {
            SafeBrowsingManager manager = SafeBrowsingManager.instance;
            String name = this.owner.name;
            logger.info("Removing safe browsing from manager: " + name);
            manager.sessions.remove(name);
            SafeBrowsingSession session = this.owner;
            // The message is sent even if no session was registered under this name.
            session.messageSender.sendMessage(session.name, AnimationEvent.SafeBrowsingFinished, "");
        }

    }
}
