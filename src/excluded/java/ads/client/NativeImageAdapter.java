/*
 * Adapts a binder-backed native image to the public NativeAd.Image type by reading the drawable,
 * URI, scale, orientation and sample size once in the constructor and caching them in final
 * fields. Each remote read is tried on its own, so a RemoteException on one property is logged and
 * leaves only that field at its default while the rest are still fetched. The getters then return
 * the cached values without further binder calls.
 */
package ads.client;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class NativeImageAdapter extends NativeAd.Image {
	public final Drawable drawable;
    public final Uri uri;
    public final double scale;
    public final NativeAdImageInterface source;
    public final int orientation;
	public final int sampleSize;

    public NativeImageAdapter(NativeAdImageInterface rawImage) {
        this.source = rawImage;
        
        Drawable d = null;
        try {
            IObjectWrapper wrapper = this.source.getDrawableWrapper();
        	// A null wrapper gives a null drawable; a non-null one is unwrapped and cast, which
        	// throws ClassCastException if it holds anything other than a Drawable.
        	d = wrapper != null ? (Drawable) ObjectWrapper.unwrap(wrapper) : null;
        } catch (RemoteException e) {
            AdLog.d("", e);
        }

        drawable = d;
        Uri uri = null;
        
        try {
            uri = this.source.getUri();
        } catch (RemoteException e) {
            AdLog.d("", e);
        }

        this.uri = uri;
        
        // Defaults kept when a read fails: scale 1.0, orientation and sample size -1, drawable and
        // URI null.
        double ds = 1.0D;
        try {
            ds = source.getScale();
        } catch (RemoteException e) {
            AdLog.d("", e);
        }
        
        scale = ds;
        int orientation = -1;	
        try {
			orientation = source.getOrientation();
		} catch (RemoteException e) {
			AdLog.d("", e);
        }
        
        this.orientation = orientation;
        int sampleSize = -1;	
        try {
			sampleSize = source.getSampleSize();
		} catch (RemoteException e) {
			AdLog.d("", e);
        }
        
        this.sampleSize = sampleSize;
    }

    @Override
    public final Drawable getDrawable() {
        return drawable;
    }

    @Override
    public final double getScale() {
        return scale;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }
    
    @Override
    public final int zza() {
		return sampleSize;
	}

    @Override
    public final int zzb() {
         return orientation;
    }
}
