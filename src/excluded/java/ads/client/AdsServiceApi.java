/*
 * Binder interface for signal work: loading and generating ad signals for wrapped objects, with
 * results delivered through separate single, list and array callbacks, plus notifications of load,
 * readiness and signal results. Each method can throw RemoteException as a cross-process call.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public interface AdsServiceApi extends IInterface {

	void loadSignals(IObjectWrapper wrapper, SignalRequestParcel parcel, SignalCallback callback) throws RemoteException;
	void notifyLoad(IObjectWrapper wrapper) throws RemoteException;
	void onSignalReady(IObjectWrapper wrapper) throws RemoteException;
	void notifySignal(SignalResultParcel parcel) throws RemoteException;
	void generateSignals(List adId, IObjectWrapper wrapper, SignalGenerationCallback callback) throws RemoteException;
	void generateSignalsArray(ArrayList ids, IObjectWrapper wrapper, SignalArrayCallback arrayCallback) throws RemoteException;
}
