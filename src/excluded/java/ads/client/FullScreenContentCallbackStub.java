/*
 * Decodes incoming binder transactions for full-screen ad events and forwards each one to the
 * app's FullScreenContentCallback. Code 1 is failed-to-show and carries an AdErrorParcel; codes 2
 * to 5 are showed, dismissed, impression and clicked. The callback is read from the
 * FullScreenCallbackWrapper subclass at the moment of each transaction, so a callback set later
 * still receives later events. An instance that is not a FullScreenCallbackWrapper throws
 * ClassCastException on any handled code.
 */
package ads.client;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class FullScreenContentCallbackStub extends AbstractBinderStub
        implements FullScreenContentCallbackInterface {

    /** Creates a new {@link FullScreenContentCallbackStub}. */
    public FullScreenContentCallbackStub() {
        // The descriptor names the remote interface this binder implements; it must match the
        // descriptor the calling side uses.
        super("com.google.android.gms.ads.internal.client.IFullScreenContentCallback");
    }

    /**
     * Every handled code casts this to FullScreenCallbackWrapper, the subclass that holds the
     * callback. With no callback set, the event is dropped but the reply still reports success.
     * Unknown codes return false.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
        switch (code) {
            case 1:
                {
                    // The error is read from the parcel before the callback is checked, so the
                    // data is consumed even when the event is dropped. The conversion to AdError
                    // happens only when a callback exists.
                    AdErrorParcel adErrorParcel = ParcelUtil.readParcelable(data, AdErrorParcel.CREATOR);
                    FullScreenContentCallback callback = ((FullScreenCallbackWrapper) this).callback;
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(adErrorParcel.toAdError());
                    }
                    // The reply header is written only after the callback returns, so an exception
                    // thrown by the app's callback propagates out of onTransact instead of
                    // reaching this line.
                    reply.writeNoException();
                    return true;
                }
            case 2:
                {
                    // Codes 2 to 5 carry no arguments, so data is not read for them.
                    FullScreenContentCallback callback = ((FullScreenCallbackWrapper) this).callback;
                    if (callback != null) {
                        callback.onAdShowedFullScreenContent();
                    }
                    reply.writeNoException();
                    return true;
                }

            case 3:
                {
                    FullScreenContentCallback callback = ((FullScreenCallbackWrapper) this).callback;
                    if (callback != null) {
                        callback.onAdDismissedFullScreenContent();
                    }
                    reply.writeNoException();
                    return true;
                }

            case 4:
                {
                    FullScreenContentCallback callback = ((FullScreenCallbackWrapper) this).callback;
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                    reply.writeNoException();
                    return true;
                }

            case 5:
                {
                    FullScreenContentCallback callback = ((FullScreenCallbackWrapper) this).callback;
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                    reply.writeNoException();
                    return true;
                }

            default:
                {
                    return false;
                }
        }
    }
}
