/*
 * An animator listener that runs a single Function0 when an animation ends or is cancelled.
 */
package com.torvozo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class EndAnimation extends AnimatorListenerAdapter {
   private final Function0<Unit> done;

   public EndAnimation(Function0<Unit> done) {
      Intrinsics.checkNotNullParameter(done, "done");
      this.done = done;
   }

   public final void run() {
      // Shared by both callbacks so end and cancel run the same block.
      this.done.invoke();
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      Intrinsics.checkNotNullParameter(animation, "animation");
      this.run();
   }

   @Override
   public void onAnimationCancel(Animator animation) {
      Intrinsics.checkNotNullParameter(animation, "animation");
      this.run();
   }
}
