/*
 * Completes a show or hide transition once its animation ends, by clearing the controller's
 * current animation and handing the stored identifier and hide flag to finishVisibilityChange.
 */
package app.webview.callbacks;

import android.view.animation.Animation;

public final class DeferredAnimationEndListener implements Animation.AnimationListener {
    public final WebViewController controller;
    public final boolean hide;
    public final String identifier;

    public DeferredAnimationEndListener(WebViewController webViewController, boolean z, String str) {
        this.controller = webViewController;
        this.hide = z;
        this.identifier = str;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        WebViewController webViewController = this.controller;
        webViewController.currentAnimation = null;
        boolean z = this.hide;
        webViewController.finishVisibilityChange(identifier, z);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
