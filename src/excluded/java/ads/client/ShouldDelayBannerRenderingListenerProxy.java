/*
 * Binder proxy for the banner-rendering delay listener; it only binds the interface descriptor and
 * adds no calls of its own.
 */
package ads.client;

import android.os.IBinder;

public final class ShouldDelayBannerRenderingListenerProxy extends BaseAdRequest implements IShouldDelayBannerRenderingListener {
    public ShouldDelayBannerRenderingListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
    }

}
