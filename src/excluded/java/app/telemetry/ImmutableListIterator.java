/*
 * Read-only cursor over an IndexedImmutableList that moves both ways and sits between elements,
 * with index running from 0 to size. The size is captured once in the constructor. next and
 * previous read through list.get and move the cursor, and they throw NoSuchElementException at
 * either end.
 */
package app.telemetry;

import java.util.NoSuchElementException;

public final class ImmutableListIterator extends ReadOnlyListIterator {
    public final int size;
    public int index;
    public final IndexedImmutableList list;

    public ImmutableListIterator(IndexedImmutableList list, int index) {
        this.size = list.size();
        // index may equal size, which starts the cursor past the last element.
        CollectionSupport.checkPositionIndex(index, this.size);
        this.index = index;
        this.list = list;
    }

    public final boolean hasNextItem() {
        return this.index < this.size;
    }

    public final boolean hasPreviousItem() {
        return this.index > 0;
    }

    public final Object nextItem() {
        if (hasNextItem()) {
            int current = this.index;
            this.index = current + 1;
            return this.list.get(current);
        }
        throw new NoSuchElementException();
    }

    public final Object previousItem() {
        if (hasPreviousItem()) {
            // Example: with size 3 and index 3 this returns get(2) and leaves index at 2, so
            // nextIndex then reports 2.
            int previous = this.index - 1;
            this.index = previous;
            return this.list.get(previous);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final boolean hasNext() {
        return hasNextItem();
    }

    @Override
    public final boolean hasPrevious() {
        return hasPreviousItem();
    }

    @Override
    public final Object next() {
        return nextItem();
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        return previousItem();
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }
}
