/*
 * Runs the given callback each time an Animatable2Compat animation ends.
 */
package com.torvozo.util;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class EndAnimation2 extends Animatable2Compat.AnimationCallback {
  private final kotlin.jvm.functions.Function0<Unit> cb;

  public EndAnimation2(kotlin.jvm.functions.Function0<Unit> cb) {
    Intrinsics.checkNotNullParameter(cb, "cb");
    this.cb = cb;
  }


  public void onAnimationEnd(Drawable drawable) {
    // A null drawable throws before the callback runs.
    Intrinsics.checkNotNullParameter(drawable, "drawable");
    cb.invoke();
  }
}
