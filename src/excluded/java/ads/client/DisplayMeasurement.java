/*
 * Adapts a remote AdManagerService to the DisplayOpenMeasurement interface: construction calls
 * resume at once, setView passes the view wrapped in an ObjectWrapper, and start reports isReady.
 * Every RemoteException is logged with an empty message, and start then returns false.
 */
package ads.client;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class DisplayMeasurement implements NativeCustomFormatAd.DisplayOpenMeasurement {
  public final AdManagerService nativeAd;

  public DisplayMeasurement(AdManagerService nativeAd) {
    this.nativeAd = nativeAd;
    try {
      nativeAd.resume();
    } catch (RemoteException e) {
      AdLog.error("", e);
    }
  }

  @Override
  public void setView(View view) {
    try {
      nativeAd.setWrappedContext(ObjectWrapper.wrap(view));
    } catch (RemoteException e) {
      AdLog.error("", e);
    }
  }

  @Override
  public boolean start() {
    try {
      return nativeAd.isReady();
    } catch (RemoteException e) {
      AdLog.error("", e);
      return false;
    }
  }
}
