/*
 * Binder interface for ad lifecycle events such as opening, closing, progress and completion, each
 * passing the ad as an IObjectWrapper. One event also carries an AdIdentifier, and the progress
 * event an int. Each call can throw RemoteException as a cross-process call.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IAdEventListener extends IInterface {
	void onAdOpened(IObjectWrapper wrapper) throws RemoteException;
	void onAdClosed(IObjectWrapper wrapper) throws RemoteException;
	void onAdImpression(IObjectWrapper wrapper) throws RemoteException;
	void onAdWithListener(IObjectWrapper wrapper, AdIdentifier identifier) throws RemoteException;
	void onAdFailedToShow(IObjectWrapper wrapper) throws RemoteException;
	void onAdStarted(IObjectWrapper wrapper) throws RemoteException;
	void onAdProgress(IObjectWrapper wrapper, int id) throws RemoteException;
	void onAdDismissed(IObjectWrapper wrapper) throws RemoteException;
	void onAdCompleted(IObjectWrapper wrapper) throws RemoteException;
}
