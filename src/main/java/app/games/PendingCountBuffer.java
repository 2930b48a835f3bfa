/*
 * Abstract buffer of pending per-key counts, held as AtomicIntegers in a HashMap that flushPending
 * guards with lock. flushPending hands each key's current count to the subclass's onFlush and then
 * empties the map. The looper-bound handler and the threshold, which starts at 1000, are set up
 * here for use elsewhere.
 */
package app.games;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PendingCountBuffer {
    public int threshold;
    public final Object lock = new Object();
    public boolean active;
    public LooperHandler handler;
    public HashMap<String, AtomicInteger> pendingCounts;

    public PendingCountBuffer(Looper looper) {
        this.handler = new LooperHandler(looper);
        this.pendingCounts = new HashMap<String, AtomicInteger>();
        this.threshold = 1000;
    }

    // Flushes all pending increments.
    public final void flushPending() {
        synchronized (lock) {
            // onFlush runs while lock is held, so other code synchronizing on lock waits until
            // every entry is reported and the map is cleared.
            for (Map.Entry<String, AtomicInteger> entry : this.pendingCounts.entrySet()) {
                String key = entry.getKey();
                int value = entry.getValue().get();
                // onFlush takes the count first and the key second.
                onFlush(value, key);
            }
            this.pendingCounts.clear();
        }
    }

    public abstract void onFlush(int value, String objectId);
}
