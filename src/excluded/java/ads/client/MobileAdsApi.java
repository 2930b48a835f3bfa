/*
 * Binder interface for a remote mobile-ads service that covers setup, listeners, volume and mute
 * state, pause and resume, and version and adapter queries. Each method declares RemoteException,
 * so callers must handle a failed remote call. Context arguments travel as IObjectWrapper values.
 * initialize pairs the wrapped context with a label string of the same kind that setPluginName
 * takes.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public interface MobileAdsApi extends IInterface {
  void setVideoControllerListener(VideoControllerListener listener) throws RemoteException;

  void setAdEventListener(AdEventListener listener) throws RemoteException;

  void setMediationExtras(MediationExtrasBundle extras) throws RemoteException;

  void setRewardedAdListener(RewardedAdListener listener) throws RemoteException;

  void initialize(IObjectWrapper context, String pluginLabel) throws RemoteException;

  void setVolume(float volume) throws RemoteException;

  void setPluginName(String pluginLabel) throws RemoteException;

  float getVolume() throws RemoteException;

  String getVersionString() throws RemoteException;

  List<AdapterInfo> getAdapterInfos() throws RemoteException;

  void pause() throws RemoteException;

  void resume() throws RemoteException;

  void setContext(IObjectWrapper context) throws RemoteException;

  void setMuted(boolean muted) throws RemoteException;

  boolean isMuted() throws RemoteException;
}
