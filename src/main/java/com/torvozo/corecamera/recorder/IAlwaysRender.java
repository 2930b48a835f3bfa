/*
 * Declares a Renderer that also runs its own lifecycle, drawing pause and resume, snapshots,
 * antialiasing, filters, a still-image source and encoder size. Several Renderer methods are
 * redeclared here with the same signatures. DefaultImpls offers static forwards to
 * Renderer.DefaultImpls for implementers that want Renderer's default setOutputVideoSurface and
 * configureDrawing.
 */
package com.torvozo.corecamera.recorder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import filter.Filter;

import render.Renderer;
import render.SnapshotListener;

public interface IAlwaysRender extends Renderer {

    void init();

    void startEverything(int encoderWidth, int encoderHeight, int fps);

    void stop();

    @Override
    void setOutputVideoSurface(Surface surface);

    void configureDrawing(Renderer config,
            int skipFrames);

    void takeSnapshot(SnapshotListener listener);

    void resumeDrawing();

    void pauseDrawing();

    void enableAA(boolean enabled);

    boolean isAAEnabled();

    SurfaceTexture getSurfaceTexture();

    void setImageFile(String absPath, boolean isAsset);

    void setFilter(Filter filterInternal);
    void setFilter(int position, Filter filterInternal);

    void setEncoderSize(int vidwidth, int vidheight);

    @Override
    void addMediaCodecSurface(Surface surface);

    @Override
    void start();

    @Override
    void setFps(int fps);

    @Override
    Surface getSurface();

    @Override
    void removeMediaCodecSurface();

    @Override
    void setRotation(int rotation);

    final class DefaultImpls {
        public static void setOutputVideoSurface(IAlwaysRender istate,
                Surface surface) {
            Renderer.DefaultImpls.setOutputVideoSurface(istate, surface);
        }

        /**
         * Only the config renderer and the frame count reach
         * Renderer.DefaultImpls.configureDrawing.
         */
        public static void configureDrawing(IAlwaysRender istate,
                Renderer state,
                int currentFrame) {
            Renderer.DefaultImpls.configureDrawing(state, currentFrame);
        }
    }
}
