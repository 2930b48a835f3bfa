/*
 * Binder callback for an ad request that reports text messages, a failure carried as an
 * AdErrorParcel, and completion.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdRequestCallback extends IInterface {
    void onMessage(String message) throws RemoteException;
    void onAdFailed(AdErrorParcel error) throws RemoteException;
    void onComplete() throws RemoteException;
}
