/*
 * Binder callback that reports readiness and receives dismissal or coded callbacks, each carrying
 * an AdRequestParcel.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPublisherCallback extends IInterface{
    boolean isReady() throws RemoteException;
    void onDismiss(AdRequestParcel parcel) throws RemoteException;
    void onCallbackWithCode(AdRequestParcel parcel, int code) throws RemoteException;
}
