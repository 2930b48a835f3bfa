/*
 * Bridges Animator callbacks to Kotlin lambdas: start runs on start, and end receives false on
 * cancel and true on a normal end.
 */
package com.torvozo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AnimListener extends AnimatorListenerAdapter {
  private final Function0<Unit> start;
  private final Function1<Boolean, Unit> end;

  public AnimListener(Function0<Unit> start, Function1<? super Boolean, Unit> end) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(start, "start");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(end, "end");
    this.start = start;
    this.end = (Function1) end;
  }

  /**
   * Animator also calls onAnimationEnd after a cancel, so end runs with false and then with true.
   */
  public void onAnimationCancel(Animator animation) {
    end.invoke(false);
  }

  public void onAnimationEnd(Animator animation) {
    end.invoke(true);
  }

  public void onAnimationStart(Animator animation) {
    start.invoke();
  }
}
