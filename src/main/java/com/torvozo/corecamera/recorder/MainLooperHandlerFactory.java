/*
 * Lazy initializer that creates a Handler bound to the main looper, so FlvVideoEncoder's timeout
 * callbacks run on the main thread.
 */
package com.torvozo.corecamera.recorder;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

final class MainLooperHandlerFactory implements Function0<Handler> {
    public static final MainLooperHandlerFactory INSTANCE;

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }

    static {
        INSTANCE = new MainLooperHandlerFactory();
    }
}
