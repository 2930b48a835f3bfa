/*
 * Declares the callbacks an ad activity forwards across a binder: lifecycle events from create
 * through destroy, saved and restored state bundles, activity results, back presses and user-leave
 * hints. Every method may throw RemoteException, as an IInterface implementation can sit behind a
 * remote binder.
 */
package ads.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdActivityListener extends IInterface {
    void onCreate() throws RemoteException;

    void onActivityResult(int requestCode, int resultCode, Intent data) throws RemoteException;

    void onStart() throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    /**
     * Receives the object only in wrapped form, leaving unwrapping to the implementation.
     */
    void onWrapperReady(IObjectWrapper iObjectWrapper) throws RemoteException;

    void onSaveState(Bundle bundle) throws RemoteException;

    boolean isReady() throws RemoteException;

    void onRestoreState(Bundle bundle) throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onBackPressed() throws RemoteException;

    void onUserLeaveHint() throws RemoteException;

    void onRestart() throws RemoteException;
}
