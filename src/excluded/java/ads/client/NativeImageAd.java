/*
 * Presents a NativeAdDelegate as a NativeAd.Image. The constructor reads the drawable, URI and
 * scale once, and the getters return those cached values. Each remote read has its own try block,
 * so one failing call is logged and leaves only that value at its default.
 */
package ads.client;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Wrapper class for {@link NativeAd.Image}.
 */
public final class NativeImageAd extends NativeAd.Image {
    public final NativeAdDelegate delegate;
    public final Drawable drawable;
    public final Uri uri;
    public final double scale;

    public NativeImageAd(NativeAdDelegate delegate) {
        this.delegate = delegate;
        Drawable d2 = null;
        try {
            IObjectWrapper wrappedDrawable = this.delegate.getDrawableWrapper();
            // A null wrapper skips unwrapping and leaves the drawable null.
            if (wrappedDrawable != null) {
                d2 = (Drawable) ObjectWrapper.unwrap(wrappedDrawable);
            }
        } catch (RemoteException ex) {
            AdLog.logWarning("", ex);
        }
        this.drawable = d2;
        Uri u1 = null;
        try {
            u1 = this.delegate.getUri();
        } catch (RemoteException ex) {
            AdLog.logWarning("", ex);
        }
        this.uri = u1;
        // If the delegate call fails, the scale stays at 1.
        double s1 = 1;
        try {
            s1 = this.delegate.getScale();
        } catch (RemoteException ex) {
            AdLog.logWarning("", ex);
        }
        this.scale = s1;
        try {
            // Width and height are requested, but their results are not stored; only a failure is
            // logged.
            this.delegate.getWidth();
        } catch (RemoteException ex) {
            AdLog.logWarning("", ex);
        }
        try {
            this.delegate.getHeight();
        } catch (RemoteException ex) {
            AdLog.logWarning("", ex);
        }
    }

    @Override
    public final Drawable getDrawable() {
        // Each getter returns the value captured in the constructor without calling the delegate
        // again.
        return this.drawable;
    }

    @Override
    public final double getScale() {
        return this.scale;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }
}
