/*
 * Starts KeepAliveForegroundService the way Unity does and checks its notification, its stop path
 * and its tie to the activity lifecycle. startFromUnity consumes the intent that start queued and
 * runs create and startCommand with it. The first test compares the activity's lifecycle observer
 * count before, during and after the service: it must rise by one and return on destroy. The
 * second test shows that resuming the activity makes the service stop itself.
 */
package com.torvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.lifecycle.LifecycleRegistry;

import com.torvozo.BestFullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveForegroundServiceTest {
    private static ServiceController<KeepAliveForegroundService> startFromUnity() {
        KeepAliveForegroundService.start("Uploading");
        // start only queues the intent; the service runs once it is built from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(KeepAliveForegroundService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void startShowsOngoingNotificationAndStopEndsIt() {
        BestFullscreenActivity activity = UnityHost.start();
        LifecycleRegistry lifecycle = (LifecycleRegistry) activity.getLifecycle();
        // Baseline count, so the checks do not depend on observers the activity already has.
        int observers = lifecycle.getObserverCount();
        ServiceController<KeepAliveForegroundService> service = startFromUnity();

        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Uploading", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.athene_icon, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // VISIBILITY_SECRET keeps the notification off the lock screen.
        assertEquals(Notification.VISIBILITY_SECRET, n.visibility);
        assertNotNull(n.contentIntent);
        assertEquals(observers + 1, lifecycle.getObserverCount());

        KeepAliveForegroundService.stop();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(observers, lifecycle.getObserverCount());
    }

    @Test
    public void stopsWhenTheActivityResumesAgain() {
        UnityHost.start();
        ServiceController<KeepAliveForegroundService> service = startFromUnity();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Pausing and then resuming the activity must end the keep-alive service.
        UnityHost.controller.pause().resume();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
