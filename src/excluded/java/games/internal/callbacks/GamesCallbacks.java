/*
 * Declares the callbacks a remote games service can invoke in this process, each mirroring one
 * decoded transaction in GamesCallbacksStub. As a binder IInterface, every method may throw
 * RemoteException. GamesCallbacksStub reads a transaction's arguments and calls the matching
 * method here, and DefaultGamesCallbacks supplies empty bodies for all of them.
 */
package games.internal.callbacks;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.video.VideoCapabilities;

import games.data.ParcelableExtra;

/**
 * An interface for bridging between game framework calls and the provided
 * callbacks.
 */
public interface GamesCallbacks extends IInterface {

  /**
   * code is the first int of transaction 19002; enabled is true when the second int is nonzero.
   */
  void onToggleResult(int code, boolean enabled) throws RemoteException;

  void onStatusWithPayload(int code, String payload) throws RemoteException;

  void onStatusWithMessage(int code, String message) throws RemoteException;

  void onDataLoaded(DataHolder dataHolder) throws RemoteException;

  void onDataUpdated(DataHolder dataHolder) throws RemoteException;

  void onDataChanged(DataHolder dataHolder) throws RemoteException;

  void onDataRefreshed(DataHolder dataHolder) throws RemoteException;

  void onPlayerDataLoaded(DataHolder dataHolder) throws RemoteException;

  void onBundleResult(int code, Bundle bundle) throws RemoteException;

  void onDataReceived(DataHolder dataHolder) throws RemoteException;

  /**
   * Parameter order matches the read order of transaction 12017: holder, string, then three
   * extras.
   */
  void onMultiDataResult(DataHolder dataHolder, String key, ParcelableExtra extra, ParcelableExtra extra2, ParcelableExtra extra3) throws RemoteException;

  void onDataSnapshot(DataHolder dataHolder) throws RemoteException;

  void onDataSaved(DataHolder dataHolder) throws RemoteException;

  void onVideoCapabilitiesLoaded(int code, VideoCapabilities videoCapabilities) throws RemoteException;

  void onCaptureOverlayStateChanged(int state) throws RemoteException;

  void onSignOutComplete() throws RemoteException;

  void onDataFetched(DataHolder dataHolder) throws RemoteException;

  /**
   * Both holders come from the same parcel, and the first one read becomes the first argument.
   */
  void onDataPairLoaded(DataHolder dataHolder, DataHolder secondHolder) throws RemoteException;

  void onDataWithExtra(DataHolder dataHolder, ParcelableExtra extra) throws RemoteException;

  void onDataCleared(DataHolder dataHolder) throws RemoteException;

  void onDataCreated(DataHolder dataHolder) throws RemoteException;
}
