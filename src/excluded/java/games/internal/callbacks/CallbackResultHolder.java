/*
 * Bridges a pending result to a sign-out callback: whether the result fails or succeeds, the
 * wrapped callback's onSignOutComplete runs and the status is ignored.
 */
package games.internal.callbacks;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import games.client.BaseGamesClient;

/**
 * A holder that notifies a SignOutCallback of any result, failed or not.
 */
public final class CallbackResultHolder implements BaseImplementation.ResultHolder {
  public final BaseGamesClient.SignOutCallback callback;

  public CallbackResultHolder(BaseGamesClient.SignOutCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void setFailedResult(Status status) {
    callback.onSignOutComplete();
  }

  @Override
  public final void setResult(Object result) {
    // The cast throws ClassCastException for a non-Status result, before the callback is reached.
    Status status = (Status) result;
    callback.onSignOutComplete();
  }
}
