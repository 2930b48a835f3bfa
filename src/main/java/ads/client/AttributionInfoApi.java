/*
 * Binder interface that returns an attribution text and a raw list of attribution entries.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface AttributionInfoApi extends IInterface {
  String getText() throws RemoteException;

  ArrayList getAttributionList() throws RemoteException;
}
