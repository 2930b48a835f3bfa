/*
 * Adapts a no-argument callback to Animator.AnimatorListener, running it each time the animation
 * starts; the cancel, end and repeat events only check their argument.
 */
package com.torvozo.util;

import android.animation.Animator;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class StartAnimation implements Animator.AnimatorListener {
    /**
     * Kept for the listener's whole life, so reusing the listener for later runs calls it again on
     * each start.
     */
    private final Function0<Unit> start;

    public void onAnimationCancel(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    public void onAnimationRepeat(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    public void onAnimationStart(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        start.invoke();
    }

    public StartAnimation(Function0<Unit> start) {
        Intrinsics.checkNotNullParameter(start, "start");
        this.start = start;
    }
}
