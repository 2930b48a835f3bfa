/*
 * Package-private Throwable that only carries a message, handed straight to the superclass.
 */
package com.bugsnag.android;

final class LowMemoryTermination extends Throwable {
    public LowMemoryTermination(String message) {
        super(message);
    }
}
