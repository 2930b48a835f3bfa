package games.internal.callbacks;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.games.GamesStatusCodes;

/*
 * Completes the pending sign-out result with a success status once sign-out is done.
 */
public final class SignOutResultHolder extends GamesClientImpl.ResultCallbacks<Status> {

  public SignOutResultHolder(BaseImplementation.ResultHolder holder) {
    super(holder);
  }

  /**
   * Sign-out carries no payload, so the result is always built from the success code and never
   * from a failure.
   */
  @Override
  public final void onSignOutComplete() {
    setResult(GamesStatusCodes.zza(GamesStatusCodes.STATUS_OK));
  }
}
