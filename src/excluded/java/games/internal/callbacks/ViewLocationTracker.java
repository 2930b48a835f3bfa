/*
 * Tracks a view's window, display and on-screen bounds and sends them to the games service as a
 * popup location. updateLocation runs on attach and on each global layout, and fills the shared
 * PopupLocationInfo. pushLocationToService sends that record only once a window token exists;
 * otherwise it sets pendingUpdate so the next updateLocation tries again. When the view detaches,
 * the tracker calls disconnect on the service and removes itself as an attach listener.
 */
package games.internal.callbacks;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.games.PopupLocationInfo;

public final class ViewLocationTracker implements View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
	public GamesClientImpl client;
	public PopupLocationInfo location;
	public WeakReference<View> viewRef;
	/**
	 * Set when a push found no window token, and cleared once a token exists.
	 */
	public boolean pendingUpdate = false;

	public ViewLocationTracker(GamesClientImpl client, int gravity) {
		this.client = client;
		this.location = new PopupLocationInfo(gravity);
	}

	public final Bundle getLocationBundle() {
		return location.toBundle();
	}

	public final void pushLocationToService() {
		PopupLocationInfo location = this.location;
		IBinder iBinder = location.windowToken;
		if (iBinder != null) {
			common.ServiceClient client = this.client;
			Bundle bundle = location.toBundle();
			if (client.isConnected()) {
				try {
					((GamesClient) client.getService()).setPopupLocation(bundle, iBinder);
				} catch (RemoteException e) {
					GamesClientImpl.handleRemoteException(e);
				}
			}
			// Cleared whenever a token exists, even when the client was not connected and nothing
			// was sent.
			pendingUpdate = false;
		} else {
			// no window yet; the location is sent once the view is laid out
			pendingUpdate = true;
		}
	}

	/**
	 * getDisplay requires API 17.
	 */
	@TargetApi(17)
	public final void updateLocation(View view) {
		Display display = view.getDisplay();

		// -1 marks the case where getDisplay returns null.
		int id = display != null ? display.getDisplayId() : -1;
		IBinder windowToken = view.getWindowToken();
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int width = view.getWidth();
		int height = view.getHeight();

		PopupLocationInfo popupLocationRecord = this.location;
		popupLocationRecord.displayId = id;
		popupLocationRecord.windowToken = windowToken;
		popupLocationRecord.left = location[0];
		popupLocationRecord.top = location[1];
		// Bounds are in window coordinates. A view at (10, 20) with size 100x50 gets left 10, top
		// 20, right 110, bottom 70.
		popupLocationRecord.right = location[0] + width;
		popupLocationRecord.bottom = location[1] + height;

		if (pendingUpdate) {
			pushLocationToService();
		}
	}

	@Override
	public final void onGlobalLayout() {
		Reference<View> reference = viewRef;
		// Nothing happens until viewRef is assigned, or once the view has been garbage-collected.
		if (reference == null) {
			return;
		}
		View view = reference.get();
		if (view == null) {
			return;
		}
		updateLocation(view);
	}

	@Override
	public final void onViewAttachedToWindow(View view) {
		updateLocation(view);
	}

	@Override
	public final void onViewDetachedFromWindow(View view) {
		common.ServiceClient client = this.client;
		if (client.isConnected()) {
			try {
				((GamesClient) client.getService()).disconnect();
			} catch (RemoteException e) {
				GamesClientImpl.handleRemoteException(e);
			}
		}
		// Removing the listener stops further attach callbacks to this tracker after detach.
		view.removeOnAttachStateChangeListener(this);
	}
}
