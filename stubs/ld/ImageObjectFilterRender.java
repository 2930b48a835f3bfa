// Stand-in for the RTMP/encoder library's image filter (outside code, not served; also named ld.b_2,
// filters.ImageFilter, effects.BlackBackgroundFilter and d.n.a.d.b.d.f.c.b): holds the image it draws.
package ld;

import android.graphics.Bitmap;

import filter.Filter;
import od.TranslateTo;

public class ImageObjectFilterRender extends Filter {
    protected Bitmap image;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setDefaultScale(int width, int height) {
        setScale(100f, 100f);
    }

    public void setPosition(TranslateTo anchor) {
        setPosition(anchor == TranslateTo.RIGHT ? 100f - scaleX : anchor == TranslateTo.CENTER ? (100f - scaleX) / 2 : 0f,
                anchor == TranslateTo.BOTTOM ? 100f - scaleY : anchor == TranslateTo.CENTER ? (100f - scaleY) / 2 : 0f);
    }
}
