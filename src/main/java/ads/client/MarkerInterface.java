/*
 * Declares an IInterface subtype that adds no methods of its own.
 */
package ads.client;

import android.os.IInterface;

public interface MarkerInterface extends IInterface {
}
