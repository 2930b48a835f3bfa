/*
 * Follows VoiceChatHelper's notification through VoiceChatService. ensureNotification is expected
 * to start the service, which shows a foreground notification with the given title and text once
 * Robolectric creates and starts it. The debug microphone text is then read with the audio mode
 * set to communication. Cancelling is expected to stop the service and put the audio mode back to
 * normal.
 */
package com.torvozo.voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.torvozo.util.UnityHost;
import com.torvozo.util.VoiceChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatHelperTest {
    @Test
    public void notificationWhileVoiceChatRuns() {
        // The activity's volume stream is set so the first field of the debug text reads
        // STREAM_MUSIC.
        UnityHost.start().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Context app = RuntimeEnvironment.getApplication();
        VoiceChatHelper.ensureNotification("Voice", "3 talking");
        // Robolectric does not run a started service by itself, so the started intent is taken
        // here and handed to buildService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<VoiceChatService> service =
                Robolectric.buildService(VoiceChatService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Voice", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3 talking", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        assertEquals("STREAM_MUSIC MODE_IN_COMMUNICATION  isSpeakerphoneOn=false",
                VoiceChatHelper.getDebugMicrophoneState());
        VoiceChatHelper.cancelNotification();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
