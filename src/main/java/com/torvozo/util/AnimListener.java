package com.torvozo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import r.o_2;
import r.v.b.a;
import r.v.b.l_2;

public final class AnimListener extends AnimatorListenerAdapter {
  private final a<o_2> start;
  private final l_2<Boolean, o_2> end;

  public AnimListener(a<o_2> start, l_2<? super Boolean, o_2> end) {
    r.v.c.l_2.e(start, "start");
    r.v.c.l_2.e(end, "end");
    this.start = start;
    this.end = (l_2) end;
  }

  /**
   * Android follows a cancel with onAnimationEnd, so a cancelled animation calls end(false) and
   * then end(true).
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
