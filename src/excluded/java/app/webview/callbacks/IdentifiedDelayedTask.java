/*
 * Runnable that completes a visibility change when it runs, by calling the controller's
 * finishVisibilityChange with the stored identifier and hide flag.
 */
package app.webview.callbacks;

public final class IdentifiedDelayedTask implements Runnable {
    public final WebViewController controller;
    public final boolean hide;
    public final String identifier;

    public IdentifiedDelayedTask(WebViewController controller, boolean hide, String identifier) {
        this.controller = controller;
        this.hide = hide;
        this.identifier = identifier;
    }

    @Override
    public final void run() {
        WebViewController webViewController = this.controller;
        boolean z = this.hide;
        String str = this.identifier;
        webViewController.finishVisibilityChange(str, z);
    }
}
