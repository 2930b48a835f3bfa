/*
 * Declares the binder-style surface of an ad manager. Every method declares RemoteException, so
 * callers must handle a failed call on each use. It covers lifecycle (pause, resume, destroy),
 * setup (ad unit id, wrapped context), adapter lookup by name, the wrapped view, the video
 * controller, and loading and readiness checks.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;

public interface AdManagerService extends IInterface {
    public String resolveAdapterName(String className) throws RemoteException;
    public NativeAdDelegate getAdapterByName(String adapterClassName) throws RemoteException;
    public void destroy() throws RemoteException;
    public void setAdUnitId(String str) throws RemoteException;
    public void setWrappedContext(IObjectWrapper wrappedContext) throws RemoteException;
    public boolean isViewAttached(IObjectWrapper wrappedView) throws RemoteException;
    public VideoControllerApi getVideoController() throws RemoteException;
    public IObjectWrapper getWrappedView() throws RemoteException;
    public String getMediationAdapterClass() throws RemoteException;
    public ArrayList getAvailableAdapters() throws RemoteException;
    public void pause() throws RemoteException;
    public void resume() throws RemoteException;
    public boolean isLoading() throws RemoteException;
    public boolean isReady() throws RemoteException;
}
