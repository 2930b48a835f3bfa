// Stand-in for the RTMP/encoder library's GL surface view (outside code, not served). OpenGL is not
// here: start() offers an input Surface (over a SurfaceTexture) and counts the frames that arrive on
// it; filters, sizes and the encoder surface are kept but nothing is drawn.
package glview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import filter.Filter;
import render.Renderer;

public class BaseSurfaceView extends SurfaceView implements Renderer, SurfaceHolder.Callback {
    public boolean recordBlackScreen;
    protected final SparseArray<Filter> filters = new SparseArray<>();
    protected Surface outputSurface;
    protected int fps = 30, encoderWidth, encoderHeight, renderWidth, renderHeight, rotation;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public BaseSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void init() {}

    public void setFilter(int position, Filter filter) {
        filters.put(position, filter);
    }

    public void setCameraRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    public void setEncoderSize(int width, int height) {
        encoderWidth = width;
        encoderHeight = height;
    }

    @Override
    public void start() {
        if (surface != null) return;
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            onUnityFrameAvailable();
            onFrameDrawn();
        });
        surface = new Surface(surfaceTexture);
    }

    public void stop() {
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setOutputVideoSurface(Surface surface) {
        Renderer.DefaultImpls.setOutputVideoSurface(this, surface);
    }

    @Override
    public void addMediaCodecSurface(Surface surface) {
        outputSurface = surface;
    }

    @Override
    public void removeMediaCodecSurface() {
        outputSurface = null;
    }

    @Override
    public void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void onFrameDrawn() {}

    public void onUnityFrameAvailable() {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }
}
