/*
 * Read-only map entry that pairs a key with a WrappedList of its values; both fields are fixed at
 * construction, and setValue always throws UnsupportedOperationException.
 */
package app.telemetry;

import java.io.Serializable;

public final class ImmutableEntry extends AbstractMapEntry implements Serializable {
    public final Object key;

    public final Object value;

    public ImmutableEntry(Object key, WrappedList value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Object setValue(Object obj) {
        throw new UnsupportedOperationException();
    }
}
