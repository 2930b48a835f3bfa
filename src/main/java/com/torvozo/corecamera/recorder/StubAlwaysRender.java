/*
 * A no-op IAlwaysRender: most rendering calls return without effect, so code can hold a renderer
 * where nothing should be drawn. No code here ever assigns surface or surfaceTexture, so both
 * getters return null, and isAAEnabled always returns false. Only configureDrawing and
 * setOutputVideoSurface do anything, by handing this stub to the interface default
 * implementations.
 */
package com.torvozo.corecamera.recorder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import filter.Filter;

import render.Renderer;
import render.SnapshotListener;

public final class StubAlwaysRender implements IAlwaysRender {
    /**
     * Never assigned in this class, so it stays null.
     */
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    @Override
    public void addMediaCodecSurface(Surface surface) {
    }

    @Override
    public void configureDrawing(Renderer target, int fps) {
        // Unlike the empty methods, this runs the IAlwaysRender default body with this stub as the
        // renderer.
        IAlwaysRender.DefaultImpls.configureDrawing(this, target, fps);
    }

    @Override
    public void enableAA(boolean enable) {
    }

    @Override
    public Surface getSurface() {
        // Returns null, because nothing here sets the field, so callers must handle having no
        // surface.
        return this.surface;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isAAEnabled() {
        return false;
    }

    @Override
    public void pauseDrawing() {
    }

    @Override
    public void removeMediaCodecSurface() {
    }

    @Override
    public void resumeDrawing() {
    }

    @Override
    public void setEncoderSize(int width, int height) {
    }

    @Override
    public void setFilter(int position, Filter baseFilter) {
    }

    @Override
    public void setFilter(Filter baseFilter) {
    }

    @Override
    public void setFps(int fps) {
    }

    @Override
    public void setImageFile(String filePath, boolean isAsset) {
    }

    @Override
    public void setOutputVideoSurface(Surface surface) {
        // Runs the Renderer default with this stub as the target rather than ignoring the call.
        Renderer.DefaultImpls.setOutputVideoSurface(this, surface);
    }

    @Override
    public void setRotation(int rotation) {
    }

    @Override
    public void start() {
    }

    @Override
    public void startEverything(int width, int height, int dpi) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void takeSnapshot(SnapshotListener callback) {
    }
}
