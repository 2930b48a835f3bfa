// Stand-in for the Fenriro effects SDK (a renderer, not served): a rectangle in pixels.
package com.fenriro.sdk.types;

public final class PixelRect {
    private final int x, y, w, h;

    public PixelRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getW() { return w; }
    public int getH() { return h; }
}
