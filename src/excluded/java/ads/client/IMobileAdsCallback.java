/*
 * Binder callback interface for ad and video events delivered from the ads service. Errors arrive
 * in several forms: an AdErrorParcel, an int code with or without a message, or a plain message.
 * The other calls report video playback state, ad display and click events, a RewardItem, debug
 * log text and custom events tied to an AdManagerService.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMobileAdsCallback extends IInterface {
	void onNativeAd(RewardItem item) throws RemoteException;
	void onAdLoadError(AdErrorParcel error) throws RemoteException;
	void onAdErrorWithCode(int code, String message) throws RemoteException;
	void onAdFailedToShowMessage(String message) throws RemoteException;
	void onAdDebugLog(String message, String callback) throws RemoteException;
	void onVideoPlay() throws RemoteException;
	void onAdStart() throws RemoteException;
	void onAdLeftApplication() throws RemoteException;
	void onVideoEnd() throws RemoteException;
	void onAdOpened() throws RemoteException;
	void onAdCustomEvent(AdManagerService service, String message) throws RemoteException;
	void onVideoPause() throws RemoteException;
	void onVideoMute() throws RemoteException;
	void onAdSettingsChanged(AdErrorParcel error) throws RemoteException;
	void onAdClicked() throws RemoteException;
	void onVideoStart() throws RemoteException;
	void onAdImpression() throws RemoteException;
	void onAdClosed() throws RemoteException;
	void onAdErrorCode(int code) throws RemoteException;
}
