package com.torvozo.corecamera.recorder;

import mf.b_2;

import n5.a_2;

import kotlin.jvm.functions.Function1;

final class FlvDataForwarderFactory implements Function1<b_2, a_2> {
    public static final FlvDataForwarderFactory INSTANCE;

    @Override
    public final a_2 invoke(b_2 it) {
        // The argument is ignored. Every encoder gets the same shared FlvDataForwarder.
        return FlvDataForwarder.INSTANCE;
    }

    static {
        INSTANCE = new FlvDataForwarderFactory();
    }
}
