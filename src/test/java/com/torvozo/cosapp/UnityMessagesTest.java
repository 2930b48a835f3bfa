/*
 * Checks the JSON that PribeLiaExtrasHandler and WebViewUnityMessenger send to Unity, reading each
 * message back from the last entry in UnityPlayer.sentMessages, which setUp empties.
 */
package com.torvozo.cosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.torvozo.util.UnityApplication;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityMessagesTest {
    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        UnityApplication.onNativePluginListenerReady();
    }

    private UnityPlayer.Message last() {
        // Throws if nothing has been sent, so a missing message fails the test.
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void aiExtrasGoToUnityAsJson() throws Exception {
        Intent intent = new Intent()
                .putExtra("EXTRA_OPEN_GAME_ORIGIN", "web")
                .putExtra("EXTRA_OPEN_GAME_AI_ID", "ai7");
        // The "onNewIntent" origin adds the string "true" under send_is_not_fullscreen_video_call.
        PribeLiaExtrasHandler.handleAIExtras(intent, "onNewIntent");

        assertEquals("NativePluginListener", last().gameObject);
        assertEquals("OnOpenGameAiExtras", last().method);
        JSONObject json = new JSONObject(last().message);
        assertEquals("web", json.getString("origin"));
        assertEquals("ai7", json.getString("aiId"));
        assertEquals("true", json.getString("send_is_not_fullscreen_video_call"));

        PribeLiaExtrasHandler.handleAIExtras(intent, "onResume");
        // The same extras under "onResume" leave that key out.
        assertFalse(new JSONObject(last().message).has("send_is_not_fullscreen_video_call"));
    }

    @Test
    public void webViewMessagesReachUnityOnlyAsJsonObjects() throws Exception {
        assertEquals("success", WebViewUnityMessenger.sendWebViewMessage("{\"type\":\"close\"}"));
        assertEquals("OnPribeLiaWebViewMessage", last().method);
        assertEquals("{\"type\":\"close\"}", last().message);

        // Valid JSON that is not an object is rejected, and nothing is sent: the count stays at 1.
        assertEquals("invalid_json", WebViewUnityMessenger.sendWebViewMessage("[1,2]"));
        assertEquals(1, UnityPlayer.sentMessages.size());

        // A null message still succeeds, and is sent as an object whose type is "default_event".
        assertEquals("success", WebViewUnityMessenger.sendWebViewMessage(null));
        assertEquals("default_event", new JSONObject(last().message).optString("type"));
    }
}
