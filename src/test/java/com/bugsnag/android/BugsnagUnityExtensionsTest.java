/*
 * Starts Bugsnag with ANR and NDK reporting off, no automatic sessions and a delivery that accepts
 * every payload without sending it. It records the error class of each event that reaches onError.
 * One SIGKILL exit of this process is placed in the shadow ActivityManager's exit history.
 * tryReportLowMemoryTermination is then called twice, and exactly one LowMemoryTermination event
 * must come out.
 */
package com.bugsnag.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.system.OsConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class BugsnagUnityExtensionsTest {
    @Test
    public void lastLowMemoryExitIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration("0123456789abcdef0123456789abcdef");
        config.getEnabledErrorTypes().setAnrs(false);
        config.getEnabledErrorTypes().setNdkCrashes(false);
        config.setAutoTrackSessions(false);
        // Both overloads answer DELIVERED for sessions and events alike.
        config.setDelivery(new Delivery() {
            public DeliveryStatus deliver(Session payload, DeliveryParams params) { return DeliveryStatus.DELIVERED; }
            public DeliveryStatus deliver(EventPayload payload, DeliveryParams params) { return DeliveryStatus.DELIVERED; }
        });
        Bugsnag.start(app, config);
        List<String> reported = new ArrayList<>();
        // Reads only the first error of each event, so each report adds one class name to the
        // list.
        Bugsnag.addOnError(event -> reported.add(event.getErrors().get(0).getErrorClass()));

        // The record matches this process name, foreground importance and a signal exit with
        // SIGKILL. This is the combination the test expects to be reported as a low-memory
        // termination.
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(Application.getProcessName()).setTimestamp(1000)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .setReason(ApplicationExitInfo.REASON_SIGNALED).setStatus(OsConstants.SIGKILL).build());
        BugsnagUnityExtensions.tryReportLowMemoryTermination(app);
        // The second call sees the same exit record. The one-entry list shows it is not reported
        // again.
        BugsnagUnityExtensions.tryReportLowMemoryTermination(app);
        assertEquals("[com.bugsnag.android.LowMemoryTermination]", reported.toString());
    }
}
