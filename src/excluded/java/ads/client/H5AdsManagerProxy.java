/*
 * Client proxy for a remote manager. sendEvent sends call code 1 carrying one string, and close
 * sends call code 2 with no arguments. Neither method reads a reply.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class H5AdsManagerProxy extends BaseAdRequest implements H5AdsManagerApi {
  public H5AdsManagerProxy(IBinder remote) {
    super(remote, "com.google.android.gms.ads.internal.h5.client.IH5AdsManager");
  }

  @Override
  public final void sendEvent(String request_id) throws RemoteException {
    Parcel data = this.obtainParcel();
    data.writeString(request_id);
    this.transact(1, data);
  }

  @Override
  public final void close() throws RemoteException {
    this.transact(2, this.obtainParcel());
  }
}
