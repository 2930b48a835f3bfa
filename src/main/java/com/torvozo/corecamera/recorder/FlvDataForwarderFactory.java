/*
 * Publisher factory for the default FlvVideoEncoder constructor: it ignores the connect checker it
 * receives and always returns the shared FlvDataForwarder instance.
 */
package com.torvozo.corecamera.recorder;

import rtmp.ConnectChecker;

import stream.StreamOutput;

import kotlin.jvm.functions.Function1;

final class FlvDataForwarderFactory implements Function1<ConnectChecker, StreamOutput> {
    public static final FlvDataForwarderFactory INSTANCE;

    @Override
    public final StreamOutput invoke(ConnectChecker it) {
        return FlvDataForwarder.INSTANCE;
    }

    static {
        INSTANCE = new FlvDataForwarderFactory();
    }
}
