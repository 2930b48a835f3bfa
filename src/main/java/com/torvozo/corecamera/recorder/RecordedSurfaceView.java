/*
 * A full-screen GL surface view drives the recorder's rendering pipeline from Android surface
 * callbacks and tracks its progress in a small state machine. configure is meant to run first: it
 * inits the renderer and sets up drawing at a frame rate, moving Created to Configured. Each
 * accepted surface change fills four filter slots, sizes the camera render, starts drawing and
 * hands the view's surface to onInputSurfaceReady. Destruction pauses web video, falls back to
 * Configured and fires surfaceDestroyed. Frame callbacks only add to counters in
 * AutoBenchmark.Framerate.
 */
package com.torvozo.corecamera.recorder;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.torvozo.corecamera.Creator;
import com.torvozo.corecamera.capture.OverlayRender;
import com.torvozo.corecamera.capture.WebPageRender;
import com.torvozo.corecamera.capture.WebVideoRender;
import com.torvozo.util.Pog;
import com.torvozo.util.profiling.AutoBenchmark;

import ld.ImageObjectFilterRender;

import glview.BaseSurfaceView;
import orientation.OrientationSettings;
import render.Renderer;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@SuppressLint("ViewConstructor")
public final class RecordedSurfaceView extends BaseSurfaceView {
    /**
     * Called with the view's surface after each start in surfaceCallback, and never with null,
     * because requireNonNull throws first.
     */
    private final Function1<? super Surface, Unit> onInputSurfaceReady;
    private final Function0<Unit> surfaceDestroyed;
    private State state;

    public enum State {
        Created,
        Configured,
        Starting,
        Running
    }

    private static final String TAG = RecordedSurfaceView.class.getSimpleName();

    private void setState(State newState) {
        Log.i(TAG, "state change " + state.name() + " => " + newState.name());
        this.state = newState;
    }

    public RecordedSurfaceView(Function1<? super Surface, Unit> onInputSurfaceReady, Function0<Unit> surfaceDestroyed) {
        // The context is the activity held by Creator, so that activity must exist before this
        // view is built.
        super(Creator.INSTANCE.getCompatActivity());

        this.onInputSurfaceReady = onInputSurfaceReady;
        this.surfaceDestroyed = surfaceDestroyed;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.state = State.Created;
    }

    private void surfaceCallback(Surface surface, int width, int height) {
        // A null surface means the surface is gone; surfaceDestroyed passes null with -1 sizes.
        if (surface == null) {
            // A view still in Created stays there, while Starting or Running drops back to
            // Configured, ready for the next surface.
            if (State.Created != state) {
                setState(State.Configured);
            }
            WebVideoRender.INSTANCE.pauseVideo();
            surfaceDestroyed.invoke();
            return;
        }
        // portrait surfaces are ignored unless explicitly allowed
        if (!OrientationSettings.allowPortrait && width < height) {
            Pog.INSTANCE.w(TAG, "ignored change to portrait surface (allowPortrait=" + OrientationSettings.allowPortrait + ") | state " + state + " ignored:" + width + "x" + height + " " + surface);
            return;
        }
        // Slots 0 to 3 get the web page, overlay, black background and web video. The black
        // background is fetched from WebVideoRender before any slot beyond 1 is set.
        setFilter(1, OverlayRender.INSTANCE.reload());
        ImageObjectFilterRender blackBackground = WebVideoRender.INSTANCE.setupBlackBackground();
        setFilter(0, WebPageRender.INSTANCE);
        setFilter(2, blackBackground);
        setFilter(3, WebVideoRender.INSTANCE);
        // Starting is set before sizing and start, and Running only after start returns, so the
        // callback below runs with the renderer started.
        setState(State.Starting);
        setCameraRenderSize(width, height);
        start();
        setState(State.Running);
        // requireNonNull throws NullPointerException if the base view has no surface, and then the
        // callback is not reached.
        onInputSurfaceReady.invoke(Objects.requireNonNull(getSurface()));
    }

    public void configure(int fps) {
        // init comes before setupDrawing; this is the only path that sets Configured without a
        // destroyed surface.
        init();
        Renderer.DefaultImpls.setupDrawing(this, fps);
        setState(State.Configured);
    }

    @Override
    public void onFrameDrawn() {
        AutoBenchmark.Framerate framerate = AutoBenchmark.Framerate.INSTANCE;
        framerate.setTotalFramesDisplay(framerate.getTotalFramesDisplay() + 1);
    }

    @Override
    public void onUnityFrameAvailable() {
        AutoBenchmark.Framerate framerate = AutoBenchmark.Framerate.INSTANCE;
        framerate.setTotalFramesUnity(framerate.getTotalFramesUnity() + 1);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The base class handles the change first, then the filters are installed and the renderer
        // restarted.
        super.surfaceChanged(holder, format, width, height);
        surfaceCallback(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The -1 sizes are never read, because the null branch returns before any size check.
        surfaceCallback(null, -1, -1);
    }

    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {
        }
    }
}
