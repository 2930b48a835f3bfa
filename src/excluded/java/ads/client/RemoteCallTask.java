/*
 * Deferred action chosen by kind. Kind 0 destroys a holder's remote service, and any other kind
 * clears a request holder's pending field.
 */
package ads.client;

import android.os.RemoteException;

import requests.RequestHolder;

public final class RemoteCallTask implements Runnable {
  public final int kind;
  public final Object target;

  public RemoteCallTask(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        {
          RemoteCallHolder target = (RemoteCallHolder) this.target;
          try {
            target.service.destroy();
          } catch (RemoteException error) {
            // A failed remote call is logged and the task ends normally, without throwing.
            AdLog.error("#007 Could not call remote method.", error);
          }
          break;
        }
      default:
        {
          RequestHolder target = (RequestHolder) this.target;
          target.pending = null;
          break;
        }
    }
  }
}
