package app.nearby;

import android.os.IInterface;

/**
 * Marker binder interface for connection event listeners; it adds no methods to IInterface.
 */
public interface ConnectionEventListener extends IInterface {
}
