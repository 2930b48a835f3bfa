/*
 * Binder callback interface that reports an error parcel, an integer progress value and completion
 * to its implementer.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface SessionCallback extends IInterface
{
    public void onEvent(AdErrorParcel event) throws RemoteException;
    public void onProgress(int progress) throws RemoteException;
    public void onComplete() throws RemoteException;
}
