/*
 * Binder interface with a single remote call returning a version string.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface VersionedBinder extends IInterface {
    String getVersion() throws RemoteException;
}
