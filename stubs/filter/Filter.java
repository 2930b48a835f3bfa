// Stand-in for the RTMP/encoder library's GL filter base (outside code, not served). Without OpenGL it
// keeps the placement and alpha that its users set; drawing does nothing.
package filter;

import android.content.Context;

public class Filter {
    protected float alpha = 1f;
    protected float scaleX = 100f, scaleY = 100f, positionX, positionY;

    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void initGlFilter(Context context) {}

    public void drawFilter() {}

    public void release() {}
}
