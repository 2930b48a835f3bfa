/*
 * Holds a FullScreenContentCallback in a final field set once by the constructor, inside the stub
 * subclass it extends.
 */
package ads.client;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenCallbackWrapper extends FullScreenContentCallbackStub {
    public final FullScreenContentCallback callback;

    public FullScreenCallbackWrapper(FullScreenContentCallback light){
        this.callback = light;
    }
}
