// Stand-in for the RTMP/encoder library's surface filter (outside code, not served): a filter that
// offers a Surface (over a SurfaceTexture) for a video player to render into.
package d.n.a.d.b.d.f.c;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import filter.Filter;

public class SurfaceFilterRender extends Filter {
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    @Override
    public void initGlFilter(Context context) {
        surfaceTexture = new SurfaceTexture(0);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    @Override
    public void release() {
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
    }
}
