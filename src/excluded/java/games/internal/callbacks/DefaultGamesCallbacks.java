/*
 * Gives every callback declared by GamesCallbacks an empty body, so this concrete class can be
 * instantiated directly and a subclass overrides just the callbacks it handles. Transactions
 * decoded by the inherited dispatcher in GamesCallbacksStub arrive at these methods. A callback
 * left unoverridden silently drops its arguments, while the dispatcher still acknowledges the
 * transaction.
 */
package games.internal.callbacks;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.video.VideoCapabilities;

import games.data.ParcelableExtra;

public class DefaultGamesCallbacks extends GamesCallbacksStub {
  /**
   * Receives the boolean decoded from a nonzero int, so a sent 2 arrives here as true.
   */
  @Override
  public void onToggleResult(int code, boolean enabled) {
  }

  @Override
  public void onStatusWithPayload(int code, String payload) {
  }

  @Override
  public void onStatusWithMessage(int code, String message) {
  }

  @Override
  public void onDataLoaded(DataHolder dataHolder) {
  }

  @Override
  public void onDataUpdated(DataHolder dataHolder) {
  }

  @Override
  public void onDataChanged(DataHolder dataHolder) {
  }

  @Override
  public void onDataRefreshed(DataHolder dataHolder) {
  }

  @Override
  public void onPlayerDataLoaded(DataHolder dataHolder) {
  }

  @Override
  public void onBundleResult(int code, Bundle bundle) {
  }

  @Override
  public void onDataReceived(DataHolder dataHolder) {
  }

  @Override
  public void onMultiDataResult(DataHolder dataHolder, String key, ParcelableExtra extra, ParcelableExtra extra2, ParcelableExtra extra3) {
  }

  @Override
  public void onDataSnapshot(DataHolder dataHolder) {
  }

  @Override
  public void onDataSaved(DataHolder dataHolder) {
  }

  @Override
  public void onVideoCapabilitiesLoaded(int code, VideoCapabilities videoCapabilities) {
  }

  @Override
  public void onCaptureOverlayStateChanged(int state) {
  }

  /**
   * Reached for transaction 5016, which carries no arguments; overriding this is how a subclass
   * hears that sign-out finished.
   */
  @Override
  public void onSignOutComplete() {
  }

  @Override
  public void onDataFetched(DataHolder dataHolder) {
  }

  @Override
  public void onDataPairLoaded(DataHolder dataHolder, DataHolder secondHolder) {
  }

  @Override
  public void onDataWithExtra(DataHolder dataHolder, ParcelableExtra extra) {
  }

  @Override
  public void onDataCleared(DataHolder dataHolder) {
  }

  @Override
  public void onDataCreated(DataHolder dataHolder) {
  }
}
