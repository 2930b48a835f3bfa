/*
 * Process-wide map from name to safe-browsing session, shared through the single static instance.
 */
package app.webview.callbacks;

import java.util.HashMap;

public final class SafeBrowsingManager {
    public static final SafeBrowsingManager instance = new SafeBrowsingManager();

    public final HashMap<String, SafeBrowsingSession> sessions = new HashMap<>();
}
