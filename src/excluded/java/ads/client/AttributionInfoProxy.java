/*
 * Client proxy for an attribution-info binder interface. Each getter sends a numbered call with a
 * fresh request parcel that carries no arguments, reads one value from the reply, and recycles the
 * reply before returning.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public final class AttributionInfoProxy extends BaseAdRequest implements AttributionInfoApi {
  public AttributionInfoProxy(IBinder remote) {
    super(remote, "com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
  }

  @Override
  public final String getText() throws RemoteException {
    Parcel reply = this.transactForResult(2, this.obtainParcel());
    String result = reply.readString();
    reply.recycle();
    return result;
  }

  @Override
  public final ArrayList getAttributionList() throws RemoteException {
    Parcel reply = this.transactForResult(3, this.obtainParcel());
    // The list is read with the class loader held in ParcelUtil, so its element classes are
    // resolved through that loader.
    ArrayList result = reply.readArrayList(ParcelUtil.classLoader);
    reply.recycle();
    return result;
  }
}
