/*
 * Checks that the launcher activity reopens the activity whose class name is saved in shared
 * preferences, bringing it to the front with REORDER_TO_FRONT, and then finishes itself.
 */
package com.torvozo.entrypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torvozo.cosapp.ExtendedPlayerActivity;
import com.torvozo.sharedprefs.SharedPreferencesManagerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityEntryPointActivityTest {
    @Test
    public void reopensTheRecordedActivityAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        String recorded = ExtendedPlayerActivity.class.getName();
        // Saved before the launcher is built, because the launcher reads the name while starting.
        SharedPreferencesManagerKt.saveLastActivity(app, recorded);

        ActivityController<UnityEntryPointActivity> launcher =
                Robolectric.buildActivity(UnityEntryPointActivity.class).setup();

        // The start is looked up on the application's shadow, where the launcher's start is
        // recorded.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(recorded, next.getComponent().getClassName());
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertTrue(launcher.get().isFinishing());
    }
}
