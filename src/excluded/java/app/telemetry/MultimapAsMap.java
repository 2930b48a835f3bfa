/*
 * Map view of a multimap from each key to its value collection, backed either by the multimap's
 * own map or by a different map of its entries. Reads delegate to that map and wrap values as
 * WrappedList views. Removals go through the stored collections and lower the multimap's totalSize
 * by the number of values removed.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;

import javax.annotation.CheckForNull;

public final class MultimapAsMap extends AbstractViewMap {
    public final MapBackedMultimap multimap;
    public final transient Map map;

    public MultimapAsMap(MapBackedMultimap multimap, Map map) {
        this.multimap = multimap;
        this.map = map;
    }

    @Override
    public final void clear() {
        AsMapEntryIterator entryIterator;
        Map map = this.map;
        MapBackedMultimap multimap = this.multimap;
        // When this view covers the whole backing map, emptying every collection and resetting
        // totalSize to 0 is enough. Otherwise entries are removed one at a time through
        // AsMapEntryIterator, which subtracts each entry's size.
        if (map == multimap.map) {
            Iterator it = multimap.map.values().iterator();
            while (it.hasNext()) {
                ((Collection) it.next()).clear();
            }
            this.multimap.map.clear();
            this.multimap.totalSize = 0;
            return;
        }
        entryIterator = new AsMapEntryIterator(this);
        while (entryIterator.hasNext()) {
            entryIterator.next();
            entryIterator.remove();
        }
    }

    @Override
    public final boolean containsKey(@CheckForNull Object obj) {
        Map map = this.map;
        Objects.requireNonNull(map);
        try {
            return map.containsKey(obj);
        } catch (ClassCastException | NullPointerException unused) {
            return false;
        }
    }

    @Override
    public final boolean equals(@CheckForNull Object obj) {
        return this == obj || this.map.equals(obj);
    }

    @Override
    @CheckForNull
    public final Object get(@CheckForNull Object obj) {
        Object value;
        Map map = this.map;
        // A null map still throws at this point, outside the try, so that failure is not turned
        // into a null result.
        Objects.requireNonNull(map);
        try {
            value = map.get(obj);
        } catch (ClassCastException | NullPointerException unused) {
            value = null;
        }
        Collection collection = (Collection) value;
        if (collection == null) {
            return null;
        }
        // Values are exposed as list views tied to the backing multimap and the key, using the
        // RandomAccess variant when the stored list supports it.
        ArrayListBackedMultimap backing = (ArrayListBackedMultimap) this.multimap;
        Objects.requireNonNull(backing);
        List list = (List) collection;
        return list instanceof RandomAccess ? new RandomAccessWrappedList(backing, obj, list, null) : new WrappedList(backing, obj, list, null);
    }

    @Override
    public final int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public final Set keySet() {
        return this.multimap.keySet();
    }

    @Override
    @CheckForNull
    public final Object remove(@CheckForNull Object obj) {
        Collection collection = (Collection) this.map.remove(obj);
        if (collection == null) {
            return null;
        }
        Objects.requireNonNull(this.multimap);
        // The caller gets a copy made before the stored collection is cleared, so it keeps the
        // removed values.
        ArrayList arrayList = new ArrayList(3);
        arrayList.addAll(collection);
        this.multimap.totalSize -= collection.size();
        collection.clear();
        return arrayList;
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final String toString() {
        return this.map.toString();
    }
}
