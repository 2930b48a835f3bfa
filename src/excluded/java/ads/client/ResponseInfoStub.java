/*
 * Turns a binder into a ResponseInfo: a null binder gives null, and a local object under the named
 * descriptor is returned as is. Anything else is wrapped in a ResponseInfoProxy.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ResponseInfoStub extends AbstractBinderStub implements ResponseInfo {

    public static ResponseInfo asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
        if (queryLocalInterface instanceof ResponseInfo) {
            return (ResponseInfo) queryLocalInterface;
        }
        return new ResponseInfoProxy(iBinder);
    }

    protected ResponseInfoStub() {
        super(null);
    }
}
