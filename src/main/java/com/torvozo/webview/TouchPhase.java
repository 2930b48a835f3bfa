/*
 * Touch phases with integer codes 0 to 4, plus a mapping from masked MotionEvent actions: both
 * down actions map to Began, both up actions to Ended, move to Moved, cancel to Canceled, and any
 * other action, such as hover, to Stationary.
 */
package com.torvozo.webview;

import android.view.MotionEvent;

import kotlin.enums.EnumEntriesKt;

public enum TouchPhase {
  Began(0),
  Moved(1),
  Stationary(2),
  Ended(3),
  Canceled(4);

  private static final kotlin.enums.EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

  public static final Companion Companion = new Companion();

  private final int touchPhase;

  TouchPhase(int touchPhase) {
    this.touchPhase = touchPhase;
  }

  public static kotlin.enums.EnumEntries<TouchPhase> getEntries() {
    return ENTRIES;
  }

  public final int getTouchPhase() {
    return touchPhase;
  }

  public static final class Companion {
    private Companion() {}

    /**
     * Expects getActionMasked() rather than getAction(), because a raw pointer down or up action
     * carries the pointer index in its upper bits and would fall through to Stationary.
     */
    public final TouchPhase fromAndroidAction(int action) {
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          return Began;
        case MotionEvent.ACTION_POINTER_DOWN:
          return Began;
        case MotionEvent.ACTION_UP:
          return Ended;
        case MotionEvent.ACTION_POINTER_UP:
          return Ended;
        case MotionEvent.ACTION_MOVE:
          return Moved;
        case MotionEvent.ACTION_CANCEL:
          return Canceled;
        default:
          return Stationary;
      }
    }
  }
}
