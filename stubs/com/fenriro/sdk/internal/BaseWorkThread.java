// Stand-in for the Fenriro effects SDK (a renderer, not served): a worker thread with a handler; uncaught failures go to exceptionHandler.
package com.fenriro.sdk.internal;

import android.os.Handler;
import android.os.HandlerThread;

public class BaseWorkThread extends HandlerThread {
    public static volatile Thread.UncaughtExceptionHandler exceptionHandler;
    private Handler handler;

    public BaseWorkThread(String name) {
        super(name);
        setUncaughtExceptionHandler((t, e) -> {
            Thread.UncaughtExceptionHandler h = exceptionHandler;
            if (h != null) h.uncaughtException(t, e);
        });
        start();
        handler = new Handler(getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}
