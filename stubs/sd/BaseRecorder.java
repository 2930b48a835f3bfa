// Stand-in for the RTMP/encoder library's off-screen GL recorder (outside code, not served). OpenGL is
// not here: it keeps its filters, sizes and encoder surface, and its turnstile gates drawing; nothing
// is drawn.
package sd;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.SparseArray;
import android.view.Surface;

import filter.Filter;
import render.Renderer;
import render.SnapshotListener;

public class BaseRecorder implements Renderer {
    /** Drawing passes only while the turnstile is unlocked. */
    public static final class Turnstile {
        private boolean locked;

        public synchronized void lock() {
            locked = true;
        }

        public synchronized void unlock() {
            locked = false;
            notifyAll();
        }
    }

    private final Context context;
    private final Turnstile turnstile = new Turnstile();
    protected final SparseArray<Filter> filters = new SparseArray<>();
    protected Surface outputSurface;
    protected int fps = 30, encoderWidth, encoderHeight, rotation;
    private boolean antiAliasing;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public BaseRecorder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Turnstile getTurnstile() {
        return turnstile;
    }

    public void init() {}

    @Override
    public void start() {
        if (surface != null) return;
        surfaceTexture = new SurfaceTexture(0);
        surface = new Surface(surfaceTexture);
    }

    public void stop() {
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
    }

    public void configureDrawing(Renderer target, int fps) {
        Renderer.DefaultImpls.configureDrawing(target, fps);
    }

    public void takeSnapshot(SnapshotListener listener) {}

    public void enableAA(boolean enabled) {
        antiAliasing = enabled;
    }

    public boolean isAAEnabled() {
        return antiAliasing;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setFilter(Filter filter) {
        setFilter(0, filter);
    }

    public void setFilter(int position, Filter filter) {
        filters.put(position, filter);
    }

    public void setEncoderSize(int width, int height) {
        encoderWidth = width;
        encoderHeight = height;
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
}
