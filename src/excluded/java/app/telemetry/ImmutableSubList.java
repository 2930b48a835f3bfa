/*
 * Fixed window of size elements over a parent IndexedImmutableList, starting at offset; it shares
 * the parent's internal array and translates indices into the parent's.
 */
package app.telemetry;

import javax.annotation.CheckForNull;

public final class ImmutableSubList extends IndexedImmutableList {
    public final transient int offset;
    public final IndexedImmutableList parent;
    public final transient int size;

    public ImmutableSubList(IndexedImmutableList parent, int offset, int size) {
        this.parent = parent;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public final Object get(int i) {
        // The check is against this window's size, so an index past the window fails even when the
        // parent has more elements.
        CollectionSupport.checkElementIndex(i, this.size);
        return this.parent.get(i + this.offset);
    }

    @Override
    public final int getEndIndex() {
        // Example: parent start 2, offset 3 and size 4 give start 5 and end 9.
        return this.parent.getStartIndex() + this.offset + this.size;
    }

    @Override
    public final int getStartIndex() {
        return this.parent.getStartIndex() + this.offset;
    }

    @Override
    @CheckForNull
    public final Object[] getInternalArray() {
        return this.parent.getInternalArray();
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final IndexedImmutableList subList(int fromIndex, int toIndex) {
        CollectionSupport.checkPositionIndexes(fromIndex, toIndex, this.size);
        IndexedImmutableList parent = this.parent;
        int offset = this.offset;
        // The parent is asked for the sublist with shifted bounds: with offset 3, subList(1, 2)
        // becomes parent.subList(4, 5).
        return parent.subList(fromIndex + offset, offset + toIndex);
    }
}
