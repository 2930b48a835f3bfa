/*
 * Holds the load listener and click listener for a custom format ad, both fixed at construction.
 * It also holds a mutable ad reference that stays null until assigned.
 */
package ads.client;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public final class CustomFormatAdHolder {
  public final NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
  public final NativeCustomFormatAd.OnCustomClickListener clickListener;

  public CustomFormatAdRef ad;

  public CustomFormatAdHolder(
      NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
      NativeCustomFormatAd.OnCustomClickListener clickListener) {
    this.loadedListener = loadedListener;
    this.clickListener = clickListener;
  }
}
