/*
 * Logs garbage collections. startWatching leaves a GCWatcher reachable only through a weak
 * reference. When a collection finds that instance unreachable and runs its finalize, finalize
 * logs and stores a new weakly held instance, ready for the next collection.
 */
package com.torvozo.util;

import android.util.Log;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;

final class GCWatcher {

    /**
     * Holds the current instance only weakly, so it never keeps that instance alive.
     */
    private static WeakReference<GCWatcher> watcher;
    public static final GCWatcher.Companion Companion = new GCWatcher.Companion(null);

    public GCWatcher() {}

    // Logs each collection and re-arms itself with a fresh, weakly held instance.
    @Override
    public final void finalize() {
        Log.d("GCWatcher", "Garbage was collected");
        watcher = new WeakReference<GCWatcher>(new GCWatcher());
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public final void startWatching() {
            watcher = new WeakReference<GCWatcher>(new GCWatcher());
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
