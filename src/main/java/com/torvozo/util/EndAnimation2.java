package com.torvozo.util;

import android.graphics.drawable.Drawable;

import g.v.a.a.a;

import r.o_2;
import r.v.c.l_2;

public final class EndAnimation2 extends a {
  private final r.v.b.a<o_2> cb;

  public EndAnimation2(r.v.b.a<o_2> cb) {
    l_2.e(cb, "cb");
    this.cb = cb;
  }


  /**
   * Invokes cb on every end; the drawable is only null-checked.
   */
  public void onAnimationEnd(Drawable drawable) {
    l_2.e(drawable, "drawable");
    cb.invoke();
  }
}
