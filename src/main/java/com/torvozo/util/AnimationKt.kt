/*
 * Fades views by animating alpha with the view property animator, and clears animations on a view
 * group and its children.
 */
package com.torvozo.util

import android.view.View
import android.view.ViewGroup

fun ViewGroup.clearAllAnimations() {
    clearAnimation()
    (0..childCount).forEach { getChildAt(it)?.clearAnimation() }
}

fun View.fadeIn(duration: Number, delay: Number = 0, onEnd: (() -> Unit)? = null) {
    // Starting transparent but visible lets the fade run from alpha 0 up to 1.
    alpha = 0f
    visibility = View.VISIBLE
    fade(true, duration.toLong(), delay.toLong(), onEnd)
}

fun View.fadeOut(duration: Number, delay: Number = 0, onEnd: (() -> Unit)? = null) {
    fade(false, duration.toLong(), delay.toLong(), onEnd)
}

/**
 * onEnd runs through withEndAction once the alpha animation ends.
 */
fun View.fade(visible: Boolean, duration: Long, delay: Long = 0, onEnd: (() -> Unit)?) {
    animate().run {
        alpha(if (visible) 1f else 0f)
        withEndAction { onEnd?.invoke() }
        setStartDelay(delay)
        setDuration(duration)
        start()
    }
}
