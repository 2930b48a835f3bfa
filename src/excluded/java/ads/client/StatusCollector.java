/*
 * Serves several unrelated callbacks through one untyped source field. Each method casts that
 * field to the type it needs, so an instance only works for the methods that match what it was
 * built with. The methods log measurement events as error events, send a named request over a
 * connections service binder, read a two-column table into a map, record timestamped queue
 * entries, expose a status map, and continue a task by making sure a model is downloaded.
 */
package ads.client;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import app.nearby.NearbyBinderProxy;
import app.nearby.NearbyCallback;
import app.nearby.NearbyClient;
import app.nearby.NearbyConnections;
import app.nearby.NearbyRequest;
import app.nearby.NearbyService;
import app.nearby.ParcelUtils;
import collections.SmallMap;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.connection.ConnectionsOptions;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import content.QueueReader;
import events.DownloadReason;
import exceptions.ModelException;
import measurement.AppMeasurementListener;
import measurement.MeasurementEventLogger;
import models.ModelDownloadTask;
import models.ModelLoader;
import queue.QueueEntry;
import registry.ModelRegistry;
import v4.Defaults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatusCollector implements InitializationStatus, NearbyCallback, AppMeasurementListener, SuccessContinuation {
    public Object source;

    public StatusCollector(Object source) {
        this.source = source;
    }

    /**
     * The int argument is not read. The instance gets a new empty list for addEntry.
     */
    public StatusCollector(int ignored) {
        this.source = new ArrayList();
    }

    @Override
    public final void onAppMeasurementEvent(Bundle bundle, String origin) {
        // Only a null or empty origin is accepted. Any non-empty origin throws
        // IllegalStateException.
        if (!TextUtils.isEmpty(origin)) {
            MeasurementEventLogger measurementEventLogger = (MeasurementEventLogger) this.source;
            measurementEventLogger.getClass();
            throw new IllegalStateException("Unexpected call on client side");
        }
        MeasurementEventLogger eventLogger = (MeasurementEventLogger) this.source;
        eventLogger.owner.infoLog.getClass();
        long currentTimeMillis = System.currentTimeMillis();
        // The bundle is logged as an "_err" event with origin "auto" and the current wall-clock
        // time.
        eventLogger.logEvent("auto", "_err", bundle, true, true, currentTimeMillis);
    }

    @Override
    public final void uploadQueuedRequest(NearbyClient client) throws RemoteException {
        String requestName = (String) this.source;
        Api<ConnectionsOptions> api = NearbyConnections.api;
        NearbyBinderProxy service = (NearbyService) client.getService();
        NearbyRequest nearbyRequest = new NearbyRequest(0);
        nearbyRequest.name = requestName;
        Parcel parcel = service.obtainRequestParcel();
        ParcelUtils.writeTo(parcel, nearbyRequest);
        // Sends the parcel holding the named request as transaction code 2009. Failures surface as
        // RemoteException.
        service.transactAndReadException(2009, parcel);
    }

    public final Object readCursorMap() {
        QueueReader queueReader = (QueueReader) this.source;
        // Queries every row of the table with the reader's column list. Column 0 becomes the key
        // and column 1 the value.
        Cursor cursor = queueReader.database.query(queueReader.table, QueueReader.columns, null, null, null);
        // A null cursor returns the immutable empty map, and so does a cursor with no rows.
        if (cursor == null) {
            return Collections.emptyMap();
        }
        Map<String, String> map = null;
        try {
            int count = cursor.getCount();
            if (count == 0) {
                Map<String, String> emptyMap = Collections.emptyMap();
                return emptyMap;
            }
            // small results use the compact map
            if (count <= 256) {
                map = new SmallMap(count);
            } else {
                // A capacity of count with load factor 1.0 holds every row without resizing. For
                // example, 300 rows get 512 buckets.
                map = new HashMap(count, 1.0f);
            }
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
            return map;
        } finally {
            // The cursor is closed on every path once it is obtained, including the zero-row
            // return.
            cursor.close();
        }
    }

    public final void addEntry(int code) {
        List<QueueEntry> list = (List) this.source;
        long currentTimeMillis = System.currentTimeMillis();
        // Appends one entry stamped with the current time in milliseconds. Nothing shown removes
        // entries.
        list.add(new QueueEntry(code, currentTimeMillis));
    }

    @Override
    public final Map getAdapterStatusMap() {
        // Returns the source object itself as the map.
        return (Map) this.source;
    }

    @Override
    public final Task then(Object result) {
        final ModelDownloadTask modelDownloadTask = (ModelDownloadTask) this.source;
        // Schedules the named model with default settings and an explicit-request reason before
        // trying the download.
        modelDownloadTask.scheduler.schedule(Defaults.defaults(), modelDownloadTask.modelName, 1, DownloadReason.EXPLICITLY_REQUESTED);
        try {
            // A successful download returns a task already completed with null.
            modelDownloadTask.downloadModel();
            return Tasks.forResult(null);
        } catch (ModelException e) {
            try {
                if (false) {
                    throw (ModelException) null;
                }
                // If the download throws ModelException, the code tries to prepare and finish the
                // model instead. Only a second ModelException fails the task, wrapped with a fixed
                // message, so then() itself never throws ModelException.
                modelDownloadTask.prepareModel();
                modelDownloadTask.finishModel();
                ModelLoader loader = modelDownloadTask.model;
                modelDownloadTask.modelName.getClass();
                ModelRegistry.getActiveModel();
                loader.getClass();
                return Tasks.forResult(null);
            } catch (ModelException failure) {
                return Tasks.forException(new ModelException("Failed to ensure the model is downloaded.", failure));
            }
        }
    }
}
