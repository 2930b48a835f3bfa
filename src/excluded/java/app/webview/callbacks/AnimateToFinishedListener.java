/*
 * Runs when a frame-change animation on the web view ends. It clears the controller's current
 * animation, applies the target frame stored at construction, and then reports completion through
 * the controller's message sender, tagged with the web view's name and the caller's identifier.
 */
package app.webview.callbacks;

import android.view.animation.Animation;

public final class AnimateToFinishedListener implements Animation.AnimationListener {
    public final WebViewController controller;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String identifier;

    public AnimateToFinishedListener(WebViewController webViewController, int x, int y, int width, int height, String identifier) {
        this.controller = webViewController;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.identifier = identifier;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        WebViewController webViewController = this.controller;
        webViewController.currentAnimation = null;
        webViewController.setFrame(x, y, width, height);
        WebViewController webViewController2 = this.controller;
        webViewController2.messageSender.send(webViewController2.webView.getName(), AnimationEvent.AnimateToFinished, identifier);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
