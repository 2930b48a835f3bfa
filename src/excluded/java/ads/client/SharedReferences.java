/*
 * Holds two static AtomicReference slots, empty at first, that any code can read or replace
 * atomically without taking a lock.
 */
package ads.client;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds two shared atomic references.
 */
public final class SharedReferences {
    public static final AtomicReference<FirstReferenceType> firstReference = new AtomicReference<>();
    public static final AtomicReference<SecondReferenceType> secondReference = new AtomicReference<>();

    static {
        new AtomicBoolean();
    }
}
