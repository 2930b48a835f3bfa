/*
 * At construction, looks up the remote ads service for the view's context. When a service is found
 * and the asset-view map is non-empty, it sends the view and the map, each wrapped as a binder, in
 * one request.
 */
package ads.client;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.HashMap;

import javax.annotation.Nonnull;

/** Reports an ad view and its asset views to the remote ads service. */
public final class NativeViewReporter {
  /**
   * Null when no service was found for the view's context.
   */
  public final AdsServiceApi service;
  @Nonnull public final View view;

  public NativeViewReporter(ViewBindingParams params) {
    this.view = params.view;
    HashMap assetViews = params.extras;
    AdsServiceApi remote = AdsServiceLocator.getService(view.getContext());
    this.service = remote;
    if (remote == null) {
      return;
    }
    if (assetViews.isEmpty()) {
      return;
    }
    try {
      remote.setViewParams(
          new ViewBindingRequest(
              ObjectWrapper.wrap(view).asBinder(),
              ObjectWrapper.wrap(assetViews).asBinder()));
    } catch (RemoteException e) {
      // A failed remote call is only logged, so construction still completes.
      AdLog.warn("Failed to call remote method.");
    }
  }
}
