/*
 * Binder stub that receives app-open ad load results and forwards them to the public load callback
 * held by this object as an AppOpenAdLoadCallbackHolder. Code 1 delivers the loaded ad, code 3 a
 * failure, and code 2 an int that is discarded. Each of these three codes writes a no-exception
 * reply and returns true, while other codes return false without a reply.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAdLoadCallbackStub extends AbstractBinderStub implements IAppOpenAdLoadCallback {
    public AppOpenAdLoadCallbackStub() {
        super("com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
    }

    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
        switch(code) {
            default:
                return false;
                
            case 2:
            	// the value is read and ignored
            	data.readInt();
            	break;
            	
            case 1:
                IAppOpenAd appOpenAd = null;
                
                IBinder binder = data.readStrongBinder();
                if (binder != null) {
                    IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.appopen.client.IAppOpenAd");
                    // A binder from this process yields its local object directly, and a remote
                    // one is wrapped in AppOpenAdProxy; a null binder leaves the ad null, which is
                    // still passed on.
                    appOpenAd = iinterface instanceof IAppOpenAd ? (IAppOpenAd) iinterface : new AppOpenAdProxy(binder);
                }
                
                // Requires the concrete instance to be an AppOpenAdLoadCallbackHolder, otherwise
                // this cast throws ClassCastException.
                AppOpenAdLoadCallbackHolder cb = (AppOpenAdLoadCallbackHolder) this;
                if(cb.loadCallback != null){
                	// The result pairs the ad with the holder's ad unit id.
                	AppOpenAdResult adResult = new AppOpenAdResult(appOpenAd, cb.adUnitId);
                	cb.loadCallback.onAdLoaded(adResult);
                }
                break;
                
            case 3:
                AdErrorParcel error = ParcelUtil.readParcelable(data, AdErrorParcel.CREATOR);
                cb = (AppOpenAdLoadCallbackHolder) this;
                if(cb.loadCallback != null){
	                // The error parcel is converted to the public LoadAdError type before the
	                // callback sees it.
	                LoadAdError loadAdError = error.toLoadAdError();
	                cb.loadCallback.onAdFailedToLoad(loadAdError);
            	}
                break;
        }
        reply.writeNoException();
        return true;
    }
}
