/*
 * Binder interface for controlling a remote video: it queries loaded, ready and playing state,
 * pauses, resumes, mutes, registers lifecycle callbacks and destroys. Any call may throw
 * RemoteException.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteController extends IInterface {
    boolean isLoaded() throws RemoteException;
    boolean isReady() throws RemoteException;
    boolean isPlaying() throws RemoteException;
    void resume() throws RemoteException;
    void pause() throws RemoteException;
    int getState() throws RemoteException;
    void setListener(VideoLifecycleCallbacks videoLifecycleCallbacks) throws RemoteException;
    void destroy() throws RemoteException;
    void setMuted(boolean muted) throws RemoteException;
}
