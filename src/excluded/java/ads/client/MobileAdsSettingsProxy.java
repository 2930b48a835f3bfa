/*
 * Client-side proxy that turns each settings call into a binder transaction on the remote manager
 * interface. Each method takes a Parcel from obtainParcel, writes its arguments in the order the
 * remote side reads them, and sends it with a fixed code through transact. Getters use
 * transactAndReadException instead, read one value from the reply Parcel and recycle it before
 * returning. The codes here run from 1 to 16, none of these methods sends 3, and each must match
 * the numbering on the receiving side.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public final class MobileAdsSettingsProxy extends BaseAdRequest implements MobileAdsApi {
    public MobileAdsSettingsProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManager");
    }

    @Override
    public final void setVideoControllerListener(VideoControllerListener light) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeInterface(obtainParcel, light);
        transact(16, obtainParcel);
    }

    @Override
    public final void setAdEventListener(AdEventListener bundle) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // Unlike the other listener setters, this one writes through writeBinder rather than
        // writeInterface.
        ParcelUtil.writeBinder(obtainParcel, bundle);
        transact(14, obtainParcel);
    }

    @Override
    public final void setMediationExtras(MediationExtrasBundle mediationExtras) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeInterface(obtainParcel, mediationExtras);
        transact(11, obtainParcel);
    }

    @Override
    public final void setRewardedAdListener(RewardedAdListener rewardedAdListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();

        ParcelUtil.writeInterface(obtainParcel, rewardedAdListener);
        transact(12, obtainParcel);
    }

    @Override
    public final void initialize(IObjectWrapper iObjectWrapper, String str) throws RemoteException {
        Parcel obtainParcel = obtainParcel();

        ParcelUtil.writeInterface(obtainParcel, iObjectWrapper);

        // The wrapper is written before the string, so the receiver of code 5 must read them in
        // that order.
        obtainParcel.writeString(str);
        transact(5, obtainParcel);
    }

    @Override
    public final void setVolume(float f) throws RemoteException {
        Parcel obtainParcel = obtainParcel();

        obtainParcel.writeFloat(f);
        transact(2, obtainParcel);
    }

    @Override
    public final void setPluginName(String str) throws RemoteException {
        Parcel obtainParcel = obtainParcel();

        obtainParcel.writeString(str);
        transact(10, obtainParcel);
    }

    @Override
    public final float getVolume() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(7, obtainParcel());

        float readFloat = transactAndReadException.readFloat();
        // Recycled only after the float is read, since the value lives in the reply Parcel until
        // then.
        transactAndReadException.recycle();
        return readFloat;
    }

    @Override
    public final String getVersionString() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(9, obtainParcel());

        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    @Override
    public final List<AdapterInfo> getAdapterInfos() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(13, obtainParcel());

        // createTypedArrayList builds each AdapterInfo with its CREATOR; the raw ArrayList is
        // returned as the typed List.
        ArrayList createTypedArrayList = transactAndReadException.createTypedArrayList(AdapterInfo.CREATOR);
        transactAndReadException.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void pause() throws RemoteException {
        transact(15, obtainParcel());
    }

    @Override
    public final void resume() throws RemoteException {
        transact(1, obtainParcel());
    }

    @Override
    public final void setContext(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainParcel = obtainParcel();

        // A null string is written ahead of the wrapper, so code 6 carries two fields and the
        // receiver reads the string slot first.
        obtainParcel.writeString(null);
        ParcelUtil.writeInterface(obtainParcel, iObjectWrapper);
        transact(6, obtainParcel);
    }

    @Override
    public final void setMuted(boolean z) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ClassLoader classLoader = ParcelUtil.classLoader;
        // The boolean is sent as 1 or 0; isMuted reverses this by treating any nonzero reply int
        // as true.
        obtainParcel.writeInt(z ? 1 : 0);
        transact(4, obtainParcel);
    }

    @Override
    public final boolean isMuted() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(8, obtainParcel());

        ClassLoader classLoader = ParcelUtil.classLoader;
        boolean readBit = transactAndReadException.readInt() != 0;
        transactAndReadException.recycle();
        return readBit;
    }
}
