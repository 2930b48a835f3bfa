/*
 * Binder interface whose every method takes an IObjectWrapper first, carrying a platform object
 * such as a context or view across the process boundary, and returns a remote-side interface for
 * one ad format or overlay. Each call may throw RemoteException, so callers must handle a failed
 * or dead binder.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdCreator extends IInterface
{
    public MobileAdsApi getVersionInfo(IObjectWrapper context) throws RemoteException;
    public BannerAdManager createBannerManager(IObjectWrapper context, String unitId, AdListener listener) throws RemoteException;
    public AdManager createInterstitialManager(IObjectWrapper context, AdSpec spec, String unitId, AdListener listener) throws RemoteException;
    public AdLoader createAdLoader(IObjectWrapper context, String unitId, AdListener listener) throws RemoteException;
    public AdsServiceApi createRewardedAd(IObjectWrapper context, AdListener listener) throws RemoteException;
    public NativeAdBuilder createNativeAdBuilder(IObjectWrapper context, AdListener listener) throws RemoteException;
    /**
     * Unlike the factories above, this takes two wrapped views instead of a context.
     */
    public OverlayHandle createOverlay(IObjectWrapper adView, IObjectWrapper overlayFrame) throws RemoteException;
    public RemoteViewController createNativeOverlay(IObjectWrapper context, IObjectWrapper nativeAdViewHolderDelegate, IObjectWrapper googleNativeAdView) throws RemoteException;
    /**
     * Takes a listener stub alongside the AdListener.
     */
    public H5AdsManagerApi createNativeAdViewer(IObjectWrapper context, AdListener listener, H5AdsEventListenerStub listenerStub) throws RemoteException;
    /**
     * The only AdManager factory here that takes no AdListener.
     */
    public AdManager createSearchManager(IObjectWrapper context, AdSpec spec, String unitId) throws RemoteException;
    public AdManager createInAppPurchaseManager(IObjectWrapper context, AdSpec spec, String unitId, AdListener listener) throws RemoteException;
    public AdActivityListener getAdapterCreator(IObjectWrapper context) throws RemoteException;
    public AdManager createAppOpenManager(IObjectWrapper context, AdSpec spec, String unitId, AdListener listener) throws RemoteException;
}
