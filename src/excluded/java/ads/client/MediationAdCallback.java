/*
 * Acts as a callback whose two fields hold different objects depending on which constructor built
 * it, and each method casts them to the types its own constructor stored. As an ad-load callback,
 * it passes adapter success or failure on to an AdLoadCallback. As an upload listener, it settles
 * one measurement upload, either by deleting the sent queue rows or by scheduling a retry. As a
 * status source, it cancels sessions for a list of packs and reports their states. Calling a
 * method on an instance built by another constructor fails with ClassCastException.
 */
package ads.client;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;
import android.os.SystemClock;

import oblanex.SessionManager;
import oblanex.SessionNotFoundException;
import oblanex.SessionRecord;
import oblanex.SessionState;
import oblanex.SessionStatusSource;
import oblanex.Utils;
import checks.Guards;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterscrollerAd;
import jobs.SessionStatusQuery;
import measurement.AppMeasurementUploader;
import measurement.BackoffTimer;
import measurement.NetworkMonitor;
import measurement.UploadDatabase;
import measurement.UploadHost;
import measurement.UploadListener;
import results.ResultWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class MediationAdCallback implements MediationAdLoadCallback, UploadListener, SessionStatusSource {
    /**
     * Holds the AdLoadCallback, SessionManager or String from the constructor. The UploadHost
     * constructor leaves it null.
     */
    public Object callbackTarget;
    /**
     * Holds the AdHolder, upload host, uploader or pack list from the constructor. It is final, so
     * every constructor must set it.
     */
    public final Object adapterResult;

    public MediationAdCallback(AdLoadCallback adLoadCallback, AdHolder adHolder) {
        this.callbackTarget = adLoadCallback;
        this.adapterResult = adHolder;
    }

    @Override
    public final Object onSuccess(Object object) {
        MediationInterscrollerAd mediationInterscrollerAd = (MediationInterscrollerAd) object;
        ResultWrapper resultWrapper = null;

        // A null ad is reported through onMessage instead of onAdLoaded, and the method then
        // returns null instead of a ResultWrapper.
        if (mediationInterscrollerAd == null) {
            AdLog.e("Adapter incorrectly returned a null ad. The onFailure() callback should be "
                    + "called if an adapter fails to load an ad.");
            try {
                ((AdLoadCallback) this.callbackTarget).onMessage("Adapter returned null.");
            } catch (RemoteException e) {
                AdLog.d("", e);
            }
        } else {
            // If onAdLoaded throws RemoteException, it is only logged, and the ResultWrapper below
            // is still built and returned.
            try {
                ((AdLoadCallback) this.callbackTarget).onAdLoaded(new MediationInterscrollerAdStub(mediationInterscrollerAd));
            } catch (RemoteException e) {
                AdLog.d("", e);
            }
            resultWrapper = new ResultWrapper(2, (AdHolder) this.adapterResult);
        }

        return resultWrapper;
    }

    @Override
    public final void onFailure(AdError error) {
        try {
            ((AdLoadCallback) this.callbackTarget).onAdResult(error.zza());
        } catch (RemoteException e) {
            AdLog.d("", e);
        }
    }

    @Override
    public final void onFailure(String message) {
        // Wraps the message in an AdError with code 0 and domain "undefined", then reuses the
        // AdError overload.
        onFailure(new AdError(0, message, "undefined"));
    }
    /**
     * onUploadComplete casts adapterResult to AppMeasurementUploader, so the host passed here must
     * be one.
     */
    public MediationAdCallback(UploadHost uploadHost) {
        this.adapterResult = uploadHost;
    }

    @Override
    public final void onUploadComplete(String source, int status, Throwable error, byte[] body, Map headers) {
        AppMeasurementUploader appMeasurementUploader = (AppMeasurementUploader) this.adapterResult;
        appMeasurementUploader.getScheduler().assertInitialized();
        appMeasurementUploader.assertNotUploading();
        try {
            // A null body becomes an empty array, so body.length in the success log reads 0.
            if (body == null) {
                body = new byte[0];
            }
            ArrayList<Long> pendingIds = appMeasurementUploader.pendingIds;
            Guards.requireNonNull(pendingIds);
            // The pending id list is taken off the uploader and cleared before any branch runs.
            // Both the success path and the retry path then work from this local reference.
            appMeasurementUploader.pendingIds = null;
            // Only 200 or 204 with no error counts as success. For example, status 200 with a
            // non-null error falls through to the retry path below.
            if (status == 200 || status == 204) {
                if (error == null) {
                    try {
                        BackoffTimer uploadTimer = appMeasurementUploader.timers.uploadTimer;
                        ((Utils) appMeasurementUploader.clock()).getClass();
                        // Success stamps the upload timer with the current time and resets the
                        // failure timer to 0 before rescheduling.
                        uploadTimer.markAttempt(System.currentTimeMillis());
                        appMeasurementUploader.timers.failureTimer.markAttempt(0L);
                        appMeasurementUploader.scheduleNext();
                        appMeasurementUploader.getLogger().infoLog.log(status, body.length, "Successful upload. Got network response. code, size");
                        UploadDatabase uploadDatabase = appMeasurementUploader.database;
                        AppMeasurementUploader.requireInitialized(uploadDatabase);
                        // All pending rows are deleted in one transaction. If any delete is
                        // rethrown, setTransactionSuccessful is skipped, so endTransaction in the
                        // finally rolls back every delete and the outer catch takes over.
                        uploadDatabase.beginTransaction();
                        try {
                            for (Long rowId : pendingIds) {
                                try {
                                    UploadDatabase rowDatabase = appMeasurementUploader.database;
                                    AppMeasurementUploader.requireInitialized(rowDatabase);
                                    long rowIdValue = rowId;
                                    rowDatabase.checkOpen();
                                    rowDatabase.checkWritable();
                                    SQLiteDatabase writableDatabase = rowDatabase.getWritableDatabase();
                                    String[] whereArgs = {String.valueOf(rowIdValue)};
                                    try {
                                        // Each id must remove exactly one row. A result other than
                                        // 1 is turned into an SQLiteException, so it goes through
                                        // the same logging and handling.
                                        if (writableDatabase.delete("queue", "rowid=?", whereArgs) != 1) {
                                            throw new SQLiteException("Deleted fewer rows from queue than expected");
                                        }
                                    } catch (SQLiteException e) {
                                        rowDatabase.owner.getLogger().errorLog.log(e, "Failed to delete a bundle in a queue table");
                                        throw e;
                                    }
                                } catch (SQLiteException e) {
                                    // rows that already failed before may be gone; anything else is fatal
                                    ArrayList failedIds = appMeasurementUploader.failedIds;
                                    // Example: with pending [5, 7] and failedIds [7], a failed
                                    // delete of 7 is ignored, while a failed delete of 5 aborts
                                    // the whole transaction.
                                    if (failedIds == null || !failedIds.contains(rowId)) {
                                        throw e;
                                    }
                                }
                            }
                            UploadDatabase commitDatabase = appMeasurementUploader.database;
                            AppMeasurementUploader.requireInitialized(commitDatabase);
                            commitDatabase.setTransactionSuccessful();
                        } finally {
                            UploadDatabase closingDatabase = appMeasurementUploader.database;
                            AppMeasurementUploader.requireInitialized(closingDatabase);
                            closingDatabase.endTransaction();
                        }
                        // The list of earlier failed ids is cleared only after the transaction has
                        // ended without an exception.
                        appMeasurementUploader.failedIds = null;
                        NetworkMonitor networkMonitor = appMeasurementUploader.network;
                        AppMeasurementUploader.requireInitialized(networkMonitor);
                        // If the network is connected and canUpload() also holds, the next upload
                        // starts at once. Otherwise nextAttempt is set to -1 and a new attempt is
                        // scheduled.
                        if (networkMonitor.isConnected() && appMeasurementUploader.canUpload()) {
                            appMeasurementUploader.startUpload();
                        } else {
                            appMeasurementUploader.nextAttempt = -1L;
                            appMeasurementUploader.scheduleNext();
                        }
                        // A fully successful round clears any upload disable time.
                        appMeasurementUploader.disabledUntil = 0L;
                        return;
                    } catch (SQLiteException e) {
                        appMeasurementUploader.getLogger().errorLog.log(e, "Database error while trying to delete uploaded bundles");
                        ((Utils) appMeasurementUploader.clock()).getClass();
                        // A database failure here records the current elapsed-realtime in
                        // disabledUntil and returns. It skips the resetPending call of the retry
                        // path.
                        appMeasurementUploader.disabledUntil = SystemClock.elapsedRealtime();
                        appMeasurementUploader.getLogger().infoLog.log(appMeasurementUploader.disabledUntil, "Disable upload, time");
                        return;
                    }
                }
            }
            // Reached for any status other than 200 or 204, and for those two when an error is
            // present. In every such case the failure timer is stamped.
            appMeasurementUploader.getLogger().infoLog.log(status, error, "Network upload failed. Will retry later. code, error");
            BackoffTimer failureTimer = appMeasurementUploader.timers.failureTimer;
            ((Utils) appMeasurementUploader.clock()).getClass();
            failureTimer.markAttempt(System.currentTimeMillis());
            // 503 and 429 also stamp the retry timer, so these two statuses update two timers.
            if (status == 503 || status == 429) {
                BackoffTimer retryTimer = appMeasurementUploader.timers.retryTimer;
                ((Utils) appMeasurementUploader.clock()).getClass();
                retryTimer.markAttempt(System.currentTimeMillis());
            }
            UploadDatabase uploadDatabase = appMeasurementUploader.database;
            AppMeasurementUploader.requireInitialized(uploadDatabase);
            // The ids that were sent are passed to resetPending before the next attempt is
            // scheduled.
            uploadDatabase.resetPending(pendingIds);
            appMeasurementUploader.scheduleNext();
        } finally {
            // Runs on every exit from the try, including the early returns and thrown exceptions,
            // so the in-progress flag is cleared and the upload released.
            appMeasurementUploader.uploadInProgress = false;
            appMeasurementUploader.releaseUpload();
        }
    }


    public MediationAdCallback(SessionManager sessionManager, List<String> list) {
        this.callbackTarget = sessionManager;
        this.adapterResult = list;
    }
    /**
     * Field roles are swapped compared with the ad constructor: the uploader goes into
     * adapterResult and the string into callbackTarget.
     */
    public MediationAdCallback(AppMeasurementUploader appMeasurementUploader, String str) {
        this.adapterResult = appMeasurementUploader;
        this.callbackTarget = str;
    }


    @Override
    public final Object collectStatuses() {
        SessionManager sessionManager = (SessionManager) this.callbackTarget;
        List<String> packs = (List) this.adapterResult;
        sessionManager.getClass();
        // Looks up records for all packs in one query. The resulting map goes from pack name to
        // SessionRecord and may lack some packs.
        Map sessionsForPacks = (Map) sessionManager.query(new SessionStatusQuery(sessionManager, packs));
        HashMap statuses = new HashMap();
        for (String pack : packs) {
            SessionRecord sessionRecord = (SessionRecord) sessionsForPacks.get(pack);
            // A pack with no record is reported as status 8.
            if (sessionRecord == null) {
                statuses.put(pack, 8);
            } else {
                SessionState sessionState = sessionRecord.state;
                int stateValue = sessionState.value;
                boolean cancelable = true;
                // Only states 1, 2, 3, 7 and 9 are cancelled. Any other state is reported
                // unchanged.
                if (stateValue != 1 && stateValue != 7 && stateValue != 2 && stateValue != 9 && stateValue != 3) {
                    cancelable = false;
                }
                if (cancelable) {
                    try {
                        // The state is set to 6 before the dispatch and the store cancel. If the
                        // cancel throws SessionNotFoundException, the 6 stays and only a log line
                        // is written. For example, a pack in state 2 is reported as 6, and one in
                        // state 4 as 4.
                        sessionState.value = 6;
                        ((Executor) sessionManager.executors.get()).execute(new DispatchRunnable(3, sessionManager, sessionRecord));
                        sessionManager.sessionStore.cancel(pack);
                    } catch (SessionNotFoundException e) {
                        int sessionId = sessionRecord.id;
                        SessionManager.logger.log("Session %d with pack %s does not exist, no need to cancel.", sessionId, pack);
                    }
                }
                // Reads the state after any change, so cancelled packs report the new value.
                statuses.put(pack, sessionRecord.state.value);
            }
        }
        return statuses;
    }
}
