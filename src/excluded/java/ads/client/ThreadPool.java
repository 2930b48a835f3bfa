/*
 * Remote creator that resolves a binder for the mobile ads setting manager creator into a
 * MobileAdsSettingManager. A null binder yields null. A local interface that already is a
 * MobileAdsSettingManager is reused; otherwise a new MobileAdsSettingManager is built around the
 * binder.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.dynamic.RemoteCreator;

public final class ThreadPool extends RemoteCreator {
    public ThreadPool() {
        super("com.google.android.gms.ads.MobileAdsSettingManagerCreatorImpl");
    }

    @Override
    public final Object getRemoteCreator(IBinder iBinder) {
        MobileAdsSettingManager manager;
        if (iBinder == null) {
            manager = null;
        } else {
            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
            manager = iInterface instanceof MobileAdsSettingManager ? (MobileAdsSettingManager) iInterface : new MobileAdsSettingManager(iBinder);
        }
        return manager;
    }
}
