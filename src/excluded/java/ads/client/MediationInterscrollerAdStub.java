/*
 * Binder stub that exposes a local MediationInterscrollerAd to a remote caller. onTransact
 * dispatches on the code: 1 returns the ad's view wrapped in an object wrapper, and 2 returns
 * whether the ad delegates its interscroller effect. Any other code returns false without writing
 * a reply.
 */
package ads.client;

import android.os.Parcel;

import com.google.android.gms.ads.mediation.MediationInterscrollerAd;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class MediationInterscrollerAdStub extends AbstractBinderStub
    implements MediationInterscrollerAdApi
{

    public final MediationInterscrollerAd ad;

    public MediationInterscrollerAdStub(MediationInterscrollerAd ad)
    {
        super("com.google.android.gms.ads.internal.mediation.client.IMediationInterscrollerAd");
        this.ad = ad;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel parcel1)
    {
        boolean flag = true;
        switch(code)
        {
        case 1:
            IObjectWrapper wrapper = ObjectWrapper.wrap(ad.getView());
            // The no-exception header is written before the payload, so the caller can read the
            // status before the wrapper.
            parcel1.writeNoException();
            ParcelUtil.writeInterface(parcel1, wrapper);
            return flag;

        case 2:
            // The boolean travels as an int, 1 for true and 0 for false.
            int shouldDelegate = ad.shouldDelegateInterscrollerEffect() ? 1 : 0;

            parcel1.writeNoException();
            ClassLoader classLoader = ParcelUtil.CLASS_LOADER;
            parcel1.writeInt(shouldDelegate);
            return flag;

        }
        return false;
    }
}
