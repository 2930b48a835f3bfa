/*
 * Stands in as an ad manager whose calls mostly do nothing. Setters are ignored, and queries
 * return fixed values: an empty version, not ready, volume 1.0 and no adapters. Only the
 * rewarded-ad listener is kept. Initializing logs a message and posts an InitRunnable on the
 * shared handler instead of setting anything up.
 */
package ads.client;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.Collections;
import java.util.List;

import tasks.InitRunnable;

public final class NoOpAdManager extends AdManagerStub {
    /**
     * Holds the last listener passed to setRewardedAdListener; it is null until then and is not
     * read within this class.
     */
    public AdStatusListener listener;

    @Override
    public final String getVersionString() {
        return "";
    }

    @Override
    public final boolean isReady() throws RemoteException {
        return false;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void setContext(IObjectWrapper iObjectWrapper) throws RemoteException {
    }

    @Override
    public final void setAppVolume(float f) throws RemoteException {
    }

    @Override
    public final void setAdEventListener(AdEventListener listener) throws RemoteException {
    }

    @Override
    public final void setVideoControllerListener(VideoControllerListener listener) {
    }

    @Override
    public final void setMuted(boolean z) throws RemoteException {
    }

    @Override
    public final void setRewardedAdListener(RewardedAdListener listener) throws RemoteException {
        this.listener = listener;
    }

    @Override
    public final float getAppVolume() throws RemoteException {
        return 1.0f;
    }

    @Override
    public final List<AdapterInfo> getAdapterInfoList() throws RemoteException {
        return Collections.emptyList();
    }

    @Override
    public final void setAppId(String str) throws RemoteException {
    }

    @Override
    public final void initializeAds() throws RemoteException {
        AdLogger.log("The initialization is not processed because MobileAdsSettingsManager is not created successfully.");
        // The runnable is posted rather than run inline, so its work happens later on the
        // handler's looper thread, with this manager passed to it.
        ClientState.handler.post(new InitRunnable(1, this));
    }

    @Override
    public final void setMediationExtras(MediationExtrasBundle extras) throws RemoteException {
    }

    @Override
    public final void initialize(IObjectWrapper iObjectWrapper, String str) throws RemoteException {
    }
}
