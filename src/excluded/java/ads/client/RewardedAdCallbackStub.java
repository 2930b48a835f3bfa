/*
 * Binder stub that receives rewarded ad events from a remote caller and forwards them to listeners
 * held by RewardedCallbacksHolder. onTransact casts this to RewardedCallbacksHolder for codes 1 to
 * 3 and 5 to 7, so a subclass of any other type fails on those codes. Codes 1, 2, 6 and 7 map to
 * the full screen callback's showed, dismissed, impression and click events, and code 5 maps to
 * failed-to-show. Code 3 goes to the reward listener, and code 4 only consumes an int.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAdCallbackStub extends AbstractBinderStub implements RewardedAdCallback
{
	public RewardedAdCallbackStub() {
        super("com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCallback");
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel parcel2) throws RemoteException {
		FullScreenContentCallback fullScreenContentCallback;
		switch (code) {
			// Unknown codes return false and write no reply.
			default: {
				return false;
			}
			case 1: {
				// Both listener fields are optional. A null listener drops the event, but the call
				// is still acknowledged below.
				fullScreenContentCallback = ((RewardedCallbacksHolder)this).fullScreenContentCallback;
				if (fullScreenContentCallback != null) {
					fullScreenContentCallback.onAdShowedFullScreenContent();
				}
				break;
			}
			case 2: {
				fullScreenContentCallback = ((RewardedCallbacksHolder)this).fullScreenContentCallback;
				if (fullScreenContentCallback != null) {
					fullScreenContentCallback.onAdDismissedFullScreenContent();
				}
				break;
			}
			case 3: {
				// A null binder gives a null reward item, which is still wrapped and passed to the
				// reward listener.
				IBinder iBinder = parcel.readStrongBinder();
				RewardItem rewardItem2;
				if (iBinder == null) {
					rewardItem2 = null;
				} else {
					// A local object in the same process is used directly; otherwise
					// RewardItemProxy forwards calls over the binder.
					IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardItem");
					if (iInterface instanceof RewardItem) {
						rewardItem2 = (RewardItem)iInterface;
					} else {
						rewardItem2 = new RewardItemProxy(iBinder);
					}
				}
				RewardedCallbacksHolder rewardedCallbacksHolder = (RewardedCallbacksHolder)this;
				OnUserEarnedRewardListener onUserEarnedRewardListener = rewardedCallbacksHolder.onUserEarnedRewardListener;
				if (onUserEarnedRewardListener != null) {
					onUserEarnedRewardListener.onUserEarnedReward(new RewardItemWrapper(rewardItem2));
				}
				break;
			}
			case 4: {
				parcel.readInt();
				break;
			}
			case 5: {
				// The error parcel is read before the null check, so the argument is consumed even
				// when no callback is set.
				AdErrorParcel adErrorParcel = ParcelUtil.readParcelable(parcel, AdErrorParcel.CREATOR);
				fullScreenContentCallback = ((RewardedCallbacksHolder)this).fullScreenContentCallback;
				if (fullScreenContentCallback != null) {
					fullScreenContentCallback.onAdFailedToShowFullScreenContent(adErrorParcel.toAdError());
				}
				break;
			}
			case 6: {
				fullScreenContentCallback = ((RewardedCallbacksHolder)this).fullScreenContentCallback;
				if (fullScreenContentCallback != null) {
					fullScreenContentCallback.onAdImpression();
				}
				break;
			}
			case 7: {
				fullScreenContentCallback = ((RewardedCallbacksHolder)this).fullScreenContentCallback;
				if (fullScreenContentCallback != null) {
					fullScreenContentCallback.onAdClicked();
				}
				break;
			}
		}
		// Every handled code ends here with an empty success reply and returns true.
		parcel2.writeNoException();
		return true;
		}
}
