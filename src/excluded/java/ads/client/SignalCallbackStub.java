/*
 * Binder stub for ISignalCallback that decodes incoming transactions and forwards the results to
 * the callback of a QueryInfoCallbackHolder. Code 3 builds a QueryInfo from two strings and a
 * Bundle for onSuccess. Code 2 passes an error string to onFailure, and code 1 reads and drops two
 * strings. Unknown codes return false before writing any reply.
 */
package ads.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.query.QueryInfo;

public abstract class SignalCallbackStub extends AbstractBinderStub {
    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return false;
                }
                String readString = parcel.readString();
                String readString2 = parcel.readString();
                Bundle bundle = (Bundle) ParcelUtil.readParcelable(parcel, Bundle.CREATOR);
                // The concrete instance must be a QueryInfoCallbackHolder, or this cast throws.
                QueryInfoCallbackHolder queryInfoCallbackHolder = (QueryInfoCallbackHolder) this;
                QueryInfo queryInfo = new QueryInfo(new QueryInfoParcel(bundle, readString, readString2));
                queryInfoCallbackHolder.callback.onSuccess(queryInfo);
            } else {
                ((QueryInfoCallbackHolder) this).callback.onFailure(parcel.readString());
            }
        } else {
            parcel.readString();
            parcel.readString();
        }
        // Every handled code writes an empty exception header, so the caller sees the call
        // succeed.
        parcel2.writeNoException();
        return true;
    }

    public SignalCallbackStub() {
        super("com.google.android.gms.ads.internal.signals.ISignalCallback");
    }
}
