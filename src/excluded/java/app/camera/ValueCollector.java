/*
 * Appends a state's value to a list: value holders add their stored value, other states are
 * wrapped, and unsupported states throw.
 */
package app.camera;

import camera.pipeline.StateCallback;
import camera.pipeline.UnsupportedStateCallback;

import java.util.ArrayList;

public final class ValueCollector {
    public static void collectValue(StateCallback state, ArrayList list) {
        // This state type cannot be collected.
        if (state instanceof UnsupportedStateCallback) {
            ((UnsupportedStateCallback) state).getClass();
            // throw null raises NullPointerException.
            throw null;
        }
        if (state instanceof ValueHolder) {
            list.add(((ValueHolder) state).value);
        } else {
            list.add(new ValueWrapper(state));
        }
    }
}
