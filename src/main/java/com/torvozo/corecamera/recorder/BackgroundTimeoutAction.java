/*
 * Runs when the background timeout expires. If no surface streamer instance is running, it stops
 * the active FLV encoder with a fixed reason. It does nothing when no encoder is active.
 */
package com.torvozo.corecamera.recorder;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

final class BackgroundTimeoutAction implements Function0<Unit> {
    public static final BackgroundTimeoutAction INSTANCE = new BackgroundTimeoutAction();

    @Override
    public final Unit invoke() {
        stopIfNotStreaming();
        return Unit.INSTANCE;
    }

    public final void stopIfNotStreaming() {
        if (!RtmpSurfaceStreamer.isInstanceRunning) {
            FlvVideoEncoder encoder = FlvVideoEncoder.activeInstance;
            if (encoder != null) {
                encoder.stopInternal("recording timed out, app in background with no streaming notification");
            }
        }
    }
}
