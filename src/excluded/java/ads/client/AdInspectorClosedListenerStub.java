/*
 * Binder stub that receives the ad inspector's close notification and forwards it to the listener
 * held by the InitializationTask singleton. Transaction code 1 carries an optional error parcel,
 * which becomes a public AdInspectorError or null; any other code returns false as unhandled.
 */
package ads.client;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;

public abstract class AdInspectorClosedListenerStub extends AbstractBinderStub implements IAdManagerMarker {
    public AdInspectorClosedListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
        if (code == 1) {
            AdErrorParcel error = ParcelUtil.readParcelable(data, AdErrorParcel.CREATOR);
            
            OnAdInspectorClosedListener listener = InitializationTask.getInstance().closedListener;
            if(listener != null){
            	AdInspectorError inspectorError = error == null ? null : new AdInspectorError(error.code, error.message, error.domain);
                listener.onAdInspectorClosed(inspectorError);
            }
            // The call is acknowledged even when no listener is set, so the event is then dropped
            // silently.
            reply.writeNoException();
            
            return true;
        } else {
            return false;
        }
    }
}
