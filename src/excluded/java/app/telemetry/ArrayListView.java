/*
 * Lets IndexedIterator read an ArrayHolder's elements array by position.
 */
package app.telemetry;

public final class ArrayListView extends IndexedIterator {
    public final ArrayHolder source;

    public ArrayListView(ArrayHolder holder) {
        super(holder);
        this.source = holder;
    }

    @Override
    public final Object elementAt(int index) {
        Object[] elements;
        elements = this.source.elements;
        // Throws NullPointerException here when the holder's array is null.
        elements.getClass();
        return elements[index];
    }
}
