/*
 * Yields the keys of a multimap's key-to-collection entries and lets a caller remove a whole key.
 * remove() drops the current entry, subtracts its collection's size from the backing totalSize and
 * empties the collection.
 */
package app.telemetry;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckForNull;

public final class KeySetIterator implements Iterator {
    public final Iterator entryIterator;

    @CheckForNull
    public Map.Entry currentEntry;
    public final KeySetView multimap;

    public KeySetIterator(KeySetView keySetView, Iterator it) {
        this.multimap = keySetView;
        this.entryIterator = it;
    }

    @Override
    public final boolean hasNext() {
        return this.entryIterator.hasNext();
    }

    @Override
    public final Object next() {
        Map.Entry entry = (Map.Entry) this.entryIterator.next();
        this.currentEntry = entry;
        return entry.getKey();
    }

    @Override
    public final void remove() {
        if (this.currentEntry != null) {
            // The collection is taken from the entry before the iterator removes that entry.
            Collection collection = (Collection) this.currentEntry.getValue();
            this.entryIterator.remove();
            MapBackedMultimap backing = this.multimap.multimap;
            backing.totalSize -= collection.size();
            collection.clear();
            this.currentEntry = null;
            return;
        }
        throw new IllegalStateException("no calls to next() since the last call to remove()");
    }
}
