/*
 * Remote video controller contract exposing view attachment, duration, current time, aspect ratio,
 * mute state and an event listener.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface VideoController2 extends IInterface {
    void setVideoView(IObjectWrapper iObjectWrapper) throws RemoteException;

    /**
     * Times and the aspect ratio come back from the remote side as floats.
     */
    float getDuration() throws RemoteException;

    float getCurrentTime() throws RemoteException;

    float getAspectRatio() throws RemoteException;

    VideoControllerApi getEventListener() throws RemoteException;

    IObjectWrapper getVideoView() throws RemoteException;

    boolean isMuted() throws RemoteException;
}
