/*
 * Declares the remote ad service contract: loading several ad formats, showing them, lifecycle
 * control, and queries for signals, bundles, versions and controllers. Every method may throw
 * RemoteException because the interface extends IInterface and is served across a binder. Load
 * requests carry a wrapped object, an AdRequestParcel and string arguments, and they return
 * nothing; their outcome reaches the AdLoadListener passed in.
 */
package ads.client;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;

public interface AppOpenAdService extends IInterface {
    void getQueryInfo(AdRequestParcel adRequestParcel, String str) throws RemoteException;

    void setAppId(AdRequestParcel adRequestParcel, String str) throws RemoteException;

    /**
     * The only load that also takes NativeAdOptions and a list; the list is a raw ArrayList, so
     * its element type is not checked here.
     */
    void loadNativeAd(IObjectWrapper iObjectWrapper, AdRequestParcel adRequestParcel, String str, String str2, AdLoadListener adLoadListener, NativeAdOptions nativeAdOptions, ArrayList arrayList) throws RemoteException;

    void loadInterstitialAd(IObjectWrapper iObjectWrapper, AdRequestParcel adRequestParcel, String str, AdLoadListener adLoadListener) throws RemoteException;

    /**
     * Rewarded and rewarded interstitial loads also take an AdSpec and a second string ahead of
     * the listener.
     */
    void loadRewardedAd(IObjectWrapper iObjectWrapper, AdSpec adInfoParcel, AdRequestParcel adRequestParcel, String str, String str2, AdLoadListener rewardedAd) throws RemoteException;

    void loadAppOpenAd(IObjectWrapper iObjectWrapper, AdRequestParcel adRequestParcel, String str, AdLoadListener appOpenAd) throws RemoteException;

    void showAd(IObjectWrapper iObjectWrapper) throws RemoteException;

    void setNativeOptions(IObjectWrapper iObjectWrapper, NativeOptionsParcel nativeOptionsParcel, ArrayList arrayList) throws RemoteException;

    void loadBannerAd(IObjectWrapper iObjectWrapper, AdRequestParcel adRequestParcel, String str, AdLoadListener bannerAd) throws RemoteException;

    void destroy() throws RemoteException;

    void loadRewardedInterstitialAd(IObjectWrapper iObjectWrapper, AdSpec adInfoParcel, AdRequestParcel adRequestParcel, String str, String str2, AdLoadListener rewardedInterstitialAd) throws RemoteException;

    /**
     * Differs from loadBannerAd only by a second string argument.
     */
    void loadBannerAdWithSize(IObjectWrapper iObjectWrapper, AdRequestParcel adRequestParcel, String str, String str2, AdLoadListener bannerAdWithSize) throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void setAdCallback(IObjectWrapper iObjectWrapper, AdCallback adCallback) throws RemoteException;

    void showInterstitial(IObjectWrapper iObjectWrapper) throws RemoteException;

    /**
     * The only boolean query; loads complete through their listener rather than through a return
     * value.
     */
    boolean isLoaded() throws RemoteException;

    void initialize() throws RemoteException;

    void start() throws RemoteException;

    void setContext(IObjectWrapper iObjectWrapper) throws RemoteException;

    void setMuted(boolean z) throws RemoteException;

    void stop() throws RemoteException;

    void loadNonBannerAd(IObjectWrapper iObjectWrapper, AdSpec adInfoParcel, AdRequestParcel adRequestParcel, String str, AdLoadListener nonBannerAd) throws RemoteException;

    /**
     * The Bundle getters return data produced on the remote side; this interface defines none of
     * their keys.
     */
    Bundle getSignals() throws RemoteException;

    Bundle getAdInfo() throws RemoteException;

    Bundle getBundle() throws RemoteException;

    VideoControllerApi getVideoController() throws RemoteException;

    AdManagerService getAdMetadata() throws RemoteException;

    MediationInterscrollerAdApi getAdapterInfo() throws RemoteException;

    AdResponse getAdResponse() throws RemoteException;

    /**
     * getSdkInfo and getSdkVersion share the VersionInfo return type.
     */
    VersionInfo getSdkInfo() throws RemoteException;

    VersionInfo getSdkVersion() throws RemoteException;

    IObjectWrapper getContext() throws RemoteException;
}
