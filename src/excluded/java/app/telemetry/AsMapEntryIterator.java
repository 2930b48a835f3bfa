/*
 * Iterates a multimap's key-to-collection map as entries whose values are wrapped list views, and
 * lets a caller remove whole keys. next() records the current collection. remove() then drops that
 * entry, subtracts its element count from the backing multimap's totalSize and empties it. Calling
 * remove() before next(), or twice in a row, throws IllegalStateException.
 */
package app.telemetry;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public final class AsMapEntryIterator implements Iterator {
    public final Iterator entryIterator;

    @CheckForNull
    public Collection currentValues;
    public final MultimapAsMap multimap;

    public AsMapEntryIterator(MultimapAsMap multimapAsMap) {
        this.multimap = multimapAsMap;
        this.entryIterator = multimapAsMap.map.entrySet().iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.entryIterator.hasNext();
    }

    @Override
    public final Object next() {
        Map.Entry entry = (Map.Entry) this.entryIterator.next();
        this.currentValues = (Collection) entry.getValue();
        MultimapAsMap multimapAsMap = this.multimap;
        Object key = entry.getKey();
        // The cast throws ClassCastException unless the backing multimap is an
        // ArrayListBackedMultimap.
        ArrayListBackedMultimap backing = (ArrayListBackedMultimap) multimapAsMap.multimap;
        List list = (List) entry.getValue();
        WrappedList values = list instanceof RandomAccess ? new RandomAccessWrappedList(backing, key, list, null) : new WrappedList(backing, key, list, null);
        return new ImmutableEntry(key, values);
    }

    @Override
    public final void remove() {
        if (this.currentValues != null) {
            this.entryIterator.remove();
            MapBackedMultimap backing = this.multimap.multimap;
            // The size is read before the clear() below; swapping the two steps would subtract
            // zero.
            backing.totalSize -= this.currentValues.size();
            this.currentValues.clear();
            this.currentValues = null;
            return;
        }
        throw new IllegalStateException("no calls to next() since the last call to remove()");
    }
}
