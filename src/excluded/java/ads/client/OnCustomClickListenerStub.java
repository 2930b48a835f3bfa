/*
 * Abstract binder stub that decodes an incoming custom-click call and passes the ad and click type
 * to the subclass's onCustomClick.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnCustomClickListenerStub extends AbstractBinderStub implements OnCustomClickApi {
  public OnCustomClickListenerStub() {
    super("com.google.android.gms.ads.internal.formats.client.IOnCustomClickListener");
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
    if (code == 1) {
      // The ad binder is read before the click-type string, matching the order in which the caller
      // writes them. A null binder yields a null ad.
      IBinder binder = data.readStrongBinder();
      AdManagerService ad;
      if (binder == null) {
        ad = null;
      } else {
        // Use the local implementation when in-process, else wrap the binder in a proxy.
        IInterface local =
            binder.queryLocalInterface(
                "com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
        ad =
            local instanceof AdManagerService
                ? (AdManagerService) local
                : new AdManagerServiceProxy(binder);
      }
      this.onCustomClick(ad, data.readString());
      reply.writeNoException();
      return true;
    }
    // Codes other than 1 return false, leaving them unhandled here.
    return false;
  }
}
