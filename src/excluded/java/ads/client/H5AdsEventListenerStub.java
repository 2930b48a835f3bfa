/*
 * Binder stub that forwards incoming event strings to an OnH5AdsEventListener.
 */
package ads.client;

import android.os.Parcel;

import com.google.android.gms.ads.h5.OnH5AdsEventListener;

public final class H5AdsEventListenerStub extends AbstractBinderStub {
  public final OnH5AdsEventListener listener;

  public H5AdsEventListenerStub(OnH5AdsEventListener listener) {
    super("com.google.android.gms.ads.internal.h5.client.IH5AdsEventListener");
    this.listener = listener;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply) {
    // Only call code 1 is handled: it reads one string, passes it to the listener and writes an
    // empty success reply. Other codes return false.
    if (code == 1) {
      String params = data.readString();
      this.listener.onH5AdsEvent(params);
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
