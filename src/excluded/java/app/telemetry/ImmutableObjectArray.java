/*
 * Serves a list over the first length slots of an Object array. Offset is 0, so getArray,
 * getOffset and getLength describe that same prefix.
 */
package app.telemetry;

public final class ImmutableObjectArray extends ArrayBackedList {
    public static final ImmutableObjectArray EMPTY = new ImmutableObjectArray(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    /**
     * The array is kept as given, not copied, and length may be smaller than the array.
     */
    public ImmutableObjectArray(int length, Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, this.length);
        Object obj = this.elements[index];
        // A null slot throws NullPointerException instead of being returned.
        obj.getClass();
        return obj;
    }

    @Override
    public final int copyInto(Object[] target) {
        // target must hold at least length slots, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(this.elements, 0, target, 0, this.length);
        return this.length;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final Object[] getArray() {
        return this.elements;
    }

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
