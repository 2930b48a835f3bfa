/*
 * Empty binder interface, implemented by the ad inspector closed listener stub.
 */
package ads.client;

import android.os.IInterface;

public interface IAdManagerMarker extends IInterface {
}
