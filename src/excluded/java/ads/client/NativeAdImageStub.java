/*
 * Serves a native ad image's fixed properties over binder. The constructor captures a drawable, a
 * URI, a scale and two ints, and the getters return them unchanged. onTransact maps codes 1 to 5
 * to the wrapped drawable, the URI, the scale, getWidth and getHeight, writing a no-exception
 * header before each value. Every field is final, so repeated transactions on one instance return
 * the same answers.
 */
package ads.client;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class NativeAdImageStub extends AbstractBinderStub implements NativeAdImageInterface {
    public static final int DEFAULT_VALUE = 0;

    public final Drawable drawable;
    public final Uri uri;
    public final double scale;
    public final int width;
    public final int sdkIntVersion;

    public NativeAdImageStub(Drawable drawable, Uri uri, double scale, int width, int sdkIntVersion) {
        super("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
        this.width = width;
        this.sdkIntVersion = sdkIntVersion;
    }

    @Override
    public double getScale() {
        return scale;
    }

    @Override
    public int getHeight() {
        return sdkIntVersion;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public Uri getUri() throws RemoteException {
        return uri;
    }

    @Override
    public IObjectWrapper getWrappedDrawable() throws RemoteException {
        // The drawable is wrapped as an IObjectWrapper so it can be written with
        // ParcelUtil.writeObjectWrapper rather than as parcelable data.
        return ObjectWrapper.wrap(drawable);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
        // Starts true so each handled case only needs to break; only the default case clears it.
        boolean hasResult = true;
            switch (code) {
                case 1:
                    IObjectWrapper drawableWrapper = getWrappedDrawable();
                    // The no-exception marker must come before the value because the caller reads
                    // the exception header first and then the payload, in that order.
                    reply.writeNoException();
                    ParcelUtil.writeObjectWrapper(reply, drawableWrapper);
                    break;
                case 2:
                    Uri uri = getUri();
                    reply.writeNoException();
                    ParcelUtil.writeUri(reply, uri);
                    break;
                case 3:
                    double scale = getScale();
                    reply.writeNoException();
                    reply.writeDouble(scale);
                    break;
                case 4:
                    int widthInPixels = getWidth();
                    reply.writeNoException();
                    reply.writeInt(widthInPixels);
                    break;
                case 5:
                    int heightInPixels = getHeight();
                    reply.writeNoException();
                    reply.writeInt(heightInPixels);
                    break;
                // Returning false reports the code as not handled, and the reply is left
                // untouched.
                default:
                    hasResult = false;
                    break;
            }
        return hasResult;
    }
}
