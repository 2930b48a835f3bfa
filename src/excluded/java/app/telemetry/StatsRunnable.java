/*
 * Runs one of two background tasks chosen by kind. Kind 0, queued by EventRunnable, turns one
 * event name's pending duration samples into per-key statistics, logs each, then drops those
 * samples. Kind 1 asks an InstallReferrerService for a package's referrer and logs a null result
 * or an exception. The Object fields are reused per kind, and kind 0 keeps EventRunnable's slot
 * order.
 */
package app.telemetry;

import android.content.ServiceConnection;
import android.os.Bundle;

import detector.DetectorOptions;
import measurement.ReferrerClient;
import measurement.ReferrerRequest;
import pipeline.DetectorContext;
import proto.StatsBuilder;
import referrer.InstallReferrerService;

import java.util.ArrayList;
import java.util.Collections;

public final class StatsRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public StatsRunnable(ReferrerRequest request, InstallReferrerService service, ServiceConnection connection) {
        this.kind = 1;
        this.first = request;
        this.second = service;
        this.third = connection;
    }

    public StatsRunnable(InferenceStatsLogger logger, EventName eventName, DetectorContext context) {
        this.kind = 0;
        this.second = logger;
        this.third = eventName;
        this.first = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                InferenceStatsLogger logger = (InferenceStatsLogger) this.second;
                EventName eventName = (EventName) this.third;
                DetectorContext context = (DetectorContext) this.first;
                StatsMultimap stats = (StatsMultimap) logger.pendingStats.get(eventName);
                // No map for this event name, for example after an earlier run removed it, means
                // nothing is logged.
                if (stats != null) {
                    for (Object key : stats.keys()) {
                        ArrayList durations = new ArrayList(stats.valuesFor(key));
                        // Sorting a copy leaves the multimap's stored values untouched.
                        Collections.sort(durations);
                        StatsBuilder statsBuilder = new StatsBuilder();
                        // Example: samples 30, 10 and 20 sort to 10, 20, 30 and sum to 60, so the
                        // mean is 60 / 3 = 20; integer division truncates, so 10 and 15 give 12.
                        long total = 0;
                        for (Long duration : (ArrayList<Long>) durations) {
                            total += duration;
                        }
                        // mean, then the 100th, 75th, 50th, 25th and 0th percentiles
                        statsBuilder.third = Long.valueOf(total / durations.size()).longValue() & Long.MAX_VALUE;
                        // Each value is masked with Long.MAX_VALUE, which clears the sign bit:
                        // non-negative values pass unchanged, while -1 would become
                        // Long.MAX_VALUE.
                        statsBuilder.first = Long.valueOf(InferenceStatsLogger.percentile(durations, 100.0d)).longValue() & Long.MAX_VALUE;
                        statsBuilder.sixth = Long.valueOf(InferenceStatsLogger.percentile(durations, 75.0d)).longValue() & Long.MAX_VALUE;
                        statsBuilder.fifth = Long.valueOf(InferenceStatsLogger.percentile(durations, 50.0d)).longValue() & Long.MAX_VALUE;
                        statsBuilder.fourth = Long.valueOf(InferenceStatsLogger.percentile(durations, 25.0d)).longValue() & Long.MAX_VALUE;
                        statsBuilder.second = Long.valueOf(InferenceStatsLogger.percentile(durations, 0.0d)).longValue() & Long.MAX_VALUE;
                        DurationStats durationStats = new DurationStats(statsBuilder);
                        int size = durations.size();
                        DetectorOptions options = (DetectorOptions) context.options;
                        LogEventKey eventKey = (LogEventKey) key;
                        StatsBuilder eventBuilder = new StatsBuilder();
                        // thickModel in the detector options selects TYPE_THICK, otherwise
                        // TYPE_THIN.
                        eventBuilder.second = options.thickModel ? ModelType.TYPE_THICK : ModelType.TYPE_THIN;
                        ResultPayload statsPayload = new ResultPayload();
                        // The sample count is masked to a non-negative int; the no-argument
                        // ResultPayload constructor makes this a kind 0 payload.
                        statsPayload.resultCode = ((Integer) size).intValue() & Integer.MAX_VALUE;
                        statsPayload.identifier = eventKey;
                        statsPayload.data = durationStats;
                        eventBuilder.sixth = new AggregatedStatsEvent(statsPayload);
                        logger.log(new j9.s4_2(eventBuilder, 0), eventName, logger.logContext());
                    }
                    // Removal comes only after every key is logged, so the next sample for this
                    // event name starts a fresh multimap in EventRunnable.
                    logger.pendingStats.remove(eventName);
                }
                // This return keeps case 0 from falling through into the referrer branch.
                return;
            }
            default: {
                ReferrerRequest request = (ReferrerRequest) this.first;
                ReferrerClient client = request.client;
                String packageName = request.packageName;
                InstallReferrerService service = (InstallReferrerService) this.second;
                client.service.scheduler().checkOnWorkerThread();
                Bundle bundle = new Bundle();
                // The service is queried with a Bundle whose package_name entry names the
                // requesting package.
                bundle.putString("package_name", packageName);
                try {
                    // A null response and any exception are both logged as errors instead of being
                    // propagated.
                    if (service.fetchReferrer(bundle) == null) {
                        client.service.logger().error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    client.service.logger().error.logWithArg(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }
                client.service.scheduler().checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
        }
    }
}
