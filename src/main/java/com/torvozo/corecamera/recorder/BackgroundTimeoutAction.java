package com.torvozo.corecamera.recorder;

import ge.p_2;

import se.a_2;

final class BackgroundTimeoutAction implements a_2<p_2> {
    public static final BackgroundTimeoutAction INSTANCE = new BackgroundTimeoutAction();

    @Override
    public final p_2 invoke() {
        // Checked when the timer fires, since streaming may have started after it was scheduled.
        stopIfNotStreaming();
        return p_2.a;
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
