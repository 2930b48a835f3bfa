/*
 * Callback interface that receives a custom ad and a click type string.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnCustomClickApi extends IInterface {
  void onCustomClick(AdManagerService format, String click_type) throws RemoteException;
}
