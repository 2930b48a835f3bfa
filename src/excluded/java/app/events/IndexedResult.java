/*
 * a() reads the element at index from value, cast to i1_2, sets a nested field to 5, and returns
 * null.
 */
package app.events;

import oblanex.h1_2;
import oblanex.i1_2;

public final class IndexedResult implements h1_2 {
    public int index;
    public Object value = q_2.SUCCESS;

    @Override
    public final Object a() {
        ((i1_2) this.value).a(index).c.d = 5;
        return null;
    }
}
