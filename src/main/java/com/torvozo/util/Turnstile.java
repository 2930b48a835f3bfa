/*
 * A gate with one permit: passThrough blocks while lock has drained it, and unlock returns a
 * permit so waiting threads pass one after another.
 */
package com.torvozo.util;

import java.util.concurrent.Semaphore;

public final class Turnstile {

    private final Semaphore semaphore = new Semaphore(1);

    public void passThrough() throws InterruptedException {
        semaphore.acquire();
        semaphore.release();
    }

    public void lock() {
        semaphore.drainPermits();
    }

    public void unlock() {
        semaphore.release();
    }
}
