/*
 * A mutable 2D segment from a start point (x1, y1) to an end point (x2, y2). Its length is
 * recomputed on each call, while its magnitude is fixed at construction.
 */
package com.torvozo.util;

import android.graphics.PointF;

public final class Vector {
  private float x1;
  private float y1;
  private float x2;
  private float y2;
  /**
   * Length at construction time; the setters and rotateBy never update it, so it can differ from
   * getLength afterwards.
   */
  private final float magnitude;

  public Vector(float x1, float y1, float x2, float y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    magnitude = getLength();
  }

  public Vector(float x1, float y1, PointF end) {
    this(x1, y1, end.x, end.y);
  }

  public final PointF getStart() {
    return new PointF(x1, y1);
  }

  public final PointF getEnd() {
    return new PointF(x2, y2);
  }

  /** Rotates the end point around the start point, keeping the length. */
  public final Vector rotateBy(float degrees) {
    float theta = GeomKt.radians(degrees);
    float r = getLength();
    // beta is the end point's current angle around the start, taken with atan2; adding theta and
    // projecting again at the same radius r from the start moves only the end point, and returning
    // this allows chaining.
    float beta = (float) Math.atan2(y2 - y1, x2 - x1);
    x2 = (float) Math.cos(beta + theta) * r + getStart().x;
    y2 = r * (float) Math.sin(beta + theta) + getStart().y;
    return this;
  }

  public final float getLength() {
    return (float) GeomKt.distance(getStart(), getEnd());
  }

  public final float getMagnitude() {
    return magnitude;
  }

  public final float getX1() {
    return x1;
  }

  public final float getX2() {
    return x2;
  }

  public final float getY1() {
    return y1;
  }

  public final float getY2() {
    return y2;
  }

  public final void setX1(float x1) {
    this.x1 = x1;
  }

  public final void setX2(float x2) {
    this.x2 = x2;
  }

  public final void setY1(float y1) {
    this.y1 = y1;
  }

  public final void setY2(float y2) {
    this.y2 = y2;
  }
}
