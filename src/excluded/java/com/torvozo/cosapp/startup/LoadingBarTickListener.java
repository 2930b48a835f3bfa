/*
 * Forwards each animation frame of a ValueAnimator to the static
 * LoadingBarController.onLoadingProgressAnimated, together with the controller and layout binding
 * captured at construction, so that handler gets both without being a listener itself.
 */
package com.torvozo.cosapp.startup;

import android.animation.ValueAnimator;

public final class LoadingBarTickListener implements ValueAnimator.AnimatorUpdateListener {
    public final StartupLayoutBinding.LoadingBarController controller;
    public final StartupLayoutBinding loadingLayoutBinding;

    public LoadingBarTickListener(StartupLayoutBinding startupLayoutBinding, StartupLayoutBinding.LoadingBarController loadingBarController) {
        this.controller = loadingBarController;
        this.loadingLayoutBinding = startupLayoutBinding;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        StartupLayoutBinding.LoadingBarController.onLoadingProgressAnimated(this.controller, this.loadingLayoutBinding, valueAnimator);
    }
}
