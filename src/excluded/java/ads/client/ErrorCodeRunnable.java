/*
 * When run, reports a failed ad load. The stored AdRequest error code is translated by
 * ErrorCodeMapper and passed to the listener held by the holder.
 */
package ads.client;

import android.os.RemoteException;

import com.google.ads.AdRequest;

/**
 * A runnable that reports an ad request error code to the listener.
 */
public final class ErrorCodeRunnable implements Runnable {
    public final AdListenerHolder adapterListener;
    public final AdRequest.ErrorCode errorCode;

    public ErrorCodeRunnable(AdListenerHolder listener, AdRequest.ErrorCode errorCode) {
        this.adapterListener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        try {
            this.adapterListener.listener.onAdFailedToLoad(ErrorCodeMapper.mapErrorCode(this.errorCode));
        } catch (RemoteException ex) {
            AdLog.logError("#007 Could not call remote method.", ex);
        }
    }
}
