/*
 * Immutable request holding a nullable drawable value plus a width and height.
 */
package com.torvozo.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BmpRequest {
  private final Integer drawable;
  private final int height;
  private final int width;

  public BmpRequest(Integer drawable, int width, int height) {
    this.drawable = drawable;
    this.width = width;
    this.height = height;
  }

  /**
   * Kotlin default-argument constructor: mask bit 2 replaces width and bit 4 replaces height with
   * Integer.MIN_VALUE, so mask 6 sets both.
   */
  public BmpRequest(Integer drawable, int width, int height, int defaultsMask, DefaultConstructorMarker marker) {
    this(drawable, (defaultsMask & 2) != 0 ? Integer.MIN_VALUE : width, (defaultsMask & 4) != 0 ? Integer.MIN_VALUE : height);
  }

  public final Integer getDrawable() {
    return drawable;
  }

  public final int getHeight() {
    return height;
  }

  public final int getWidth() {
    return width;
  }
}
