/*
 * Runs one of two actions chosen by an integer tag: kind 0 shows the payload as toast text, and
 * any other kind calls D on the payload.
 */
package com.torvozo.util;

import java.util.Set;

import u7.p_2;

public final class DispatchingRunnable implements Runnable {
  public final int kind;
  public final Object payload;

  public DispatchingRunnable(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        UnityApplication.showToastText((String) payload);
        return;
      default:
        // Every nonzero kind reaches this cast, so the payload must then be a p_2 or a
        // ClassCastException is thrown.
        p_2 target = (p_2) payload;
        Set<Integer> ignored = p_2.q0;
        target.D();
        return;
    }
  }
}
