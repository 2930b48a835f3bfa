/*
 * Binder callback that delivers either a status string or an untyped list of result items.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface ResultCallback extends IInterface
{
    public void onStatus(String status) throws RemoteException;
    public void onItems(ArrayList items) throws RemoteException;
}
