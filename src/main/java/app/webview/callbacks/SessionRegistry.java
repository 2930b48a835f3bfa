/*
 * Process-wide lookup of web view controllers by name. getSession returns null for an unknown
 * name.
 */
package app.webview.callbacks;

import java.util.HashMap;

public final class SessionRegistry {
    public static final SessionRegistry instance = new SessionRegistry();

    public final HashMap<String, WebViewController> sessions = new HashMap<>();

    public final WebViewController getSession(String name) {
        return this.sessions.get(name);
    }
}
