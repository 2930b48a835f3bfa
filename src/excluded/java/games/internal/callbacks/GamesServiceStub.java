/*
 * Service-side Binder stub for the IGamesClient descriptor that answers one incoming transaction
 * code and leaves the rest unhandled.
 */
package games.internal.callbacks;

import android.os.Parcel;

import app.games.BundleParcelable;
import app.games.BinderProxy;
import app.games.ParcelUtils;

public class GamesServiceStub extends BinderProxy {
	public GamesServiceStub() {
		super("com.google.android.gms.games.internal.IGamesClient");
	}

	@Override
	public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
		if (code == 1001) {
			// The cast requires this object to be a GamesClientStubImpl; any other subclass would
			// throw ClassCastException here.
			GamesClientStubImpl submitEventClient = (GamesClientStubImpl) this;
			BundleParcelable bundleParcelable = submitEventClient.bundleParcelable;
			reply.writeNoException();
			int i = ParcelUtils.LOADED;
			// a leading 0 marks an absent value, 1 a present one
			if (bundleParcelable == null) {
				reply.writeInt(0);
			} else {
				reply.writeInt(1);
				bundleParcelable.writeToParcel(reply, 1);
			}
			return true;
		}
		// Returning false reports the code as not handled here.
		return false;
	}
}
