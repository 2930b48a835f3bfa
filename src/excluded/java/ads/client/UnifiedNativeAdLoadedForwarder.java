/*
 * Forwards each native-ad-loaded event to the app's listener, wrapping the received NativeAdParcel
 * in a new UnifiedNativeAdWrapper on every call.
 */
package ads.client;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class UnifiedNativeAdLoadedForwarder extends UnifiedNativeAdLoadedStub {
  public final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener appListener;

  public UnifiedNativeAdLoadedForwarder(
      UnifiedNativeAd.OnUnifiedNativeAdLoadedListener appListener) {
    this.appListener = appListener;
  }

  @Override
  public void onUnifiedNativeAdLoaded(NativeAdParcel nativeAdParcel) {
    // A null listener passed to the constructor causes a NullPointerException here on the first
    // event.
    appListener.onUnifiedNativeAdLoaded(new UnifiedNativeAdWrapper(nativeAdParcel));
  }
}
