/*
 * Wraps one of two deferred actions in a Runnable chosen by kind. Kind 0 adds an inference
 * duration to an InferenceStatsLogger's pending samples and may queue a StatsRunnable to aggregate
 * them. Kind 1 updates a MeasurementService's active key and record. The four Object fields are
 * reused per kind, so each constructor's slot layout must match the casts in run.
 */
package app.telemetry;

import android.os.SystemClock;

import executor.BackgroundExecutor;
import executor.ExecutorRegistry;
import measurement.MeasurementService;
import measurement.RecordUpdate;
import measurement.TimedRecord;
import pipeline.DetectorContext;

public final class EventRunnable implements Runnable {
    /**
     * Set to 0 by the logger constructor and 1 by the record constructor; run treats any value
     * other than 0 as the record case.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Holds a timestamp for kind 1 but the sample duration for kind 0.
     */
    public final long timestamp;

    public EventRunnable(RecordUpdate update, String value, String key, String label, long time) {
        this.kind = 1;
        this.first = update;
        this.second = value;
        this.third = key;
        this.fourth = label;
        this.timestamp = time;
    }

    public EventRunnable(InferenceStatsLogger logger, LogEventKey eventKey, long duration, DetectorContext context) {
        // Kind 0 always aggregates under the face-detection event name.
        EventName eventName = EventName.AGGREGATED_ON_DEVICE_FACE_DETECTION;
        this.kind = 0;
        this.second = logger;
        this.third = eventName;
        this.fourth = eventKey;
        this.timestamp = duration;
        this.first = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                InferenceStatsLogger logger = (InferenceStatsLogger) this.second;
                EventName eventName = (EventName) this.third;
                Object key = this.fourth;
                long duration = this.timestamp;
                DetectorContext context = (DetectorContext) this.first;
                // The first sample for an event name creates its ListStatsMultimap; later samples
                // are added to that same map.
                if (!logger.pendingStats.containsKey(eventName)) {
                    logger.pendingStats.put(eventName, new ListStatsMultimap());
                }
                ((StatsMultimap) logger.pendingStats.get(eventName)).add(key, duration);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (logger.shouldFlush(eventName, elapsedRealtime)) {
                    // The flush time is stored under the event name before the aggregation task is
                    // queued; aggregation then runs on the background executor, not on this
                    // thread.
                    logger.lastFlushTimes.put(eventName, elapsedRealtime);
                    Object lock = ExecutorRegistry.lock;
                    BackgroundExecutor.INSTANCE.execute(new StatsRunnable(logger, eventName, context));
                }
            }
            default -> {
                String value = (String) this.second;
                if (value == null) {
                    MeasurementService service = ((RecordUpdate) this.first).service;
                    String key = (String) this.third;
                    service.scheduler().checkOnWorkerThread();
                    String current = service.activeKey;
                    // A null value resets the record only when no key is active or the active key
                    // equals this one; an active "a" with key "b" leaves both fields untouched.
                    if (current == null || current.equals(key)) {
                        service.activeKey = key;
                        service.activeRecord = null;
                    }
                } else {
                    final TimedRecord record = new TimedRecord((String) this.fourth, value, this.timestamp);
                    MeasurementService service = ((RecordUpdate) this.first).service;
                    String key = (String) this.third;
                    service.scheduler().checkOnWorkerThread();
                    String current = service.activeKey;
                    if (current != null) {
                        current.equals(key);
                    }
                    // A non-null value replaces key and record whatever key was active, with the
                    // record built from the label, value and timestamp.
                    service.activeKey = key;
                    service.activeRecord = record;
                }
            }
        }
    }
}
