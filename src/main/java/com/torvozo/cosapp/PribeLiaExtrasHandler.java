package com.torvozo.cosapp;

import android.content.Intent;
import android.util.Log;

import com.torvozo.util.UnityApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Sends the open-game extras of an Intent to Unity as a JSON string.
 */
public final class PribeLiaExtrasHandler {
    private static final String TAG = "AIExtrasHandler";

    /**
     * Sends the AI extras of the given Intent to Unity as OnOpenGameAiExtras.
     *
     * @param intent The Intent to process.
     * @param eventName The name of the event.
     */
    public static void handleAIExtras(Intent intent, String eventName) {
        // A null intent sends nothing.
        if (intent != null) {
            HashMap<String, String> additionalData = new HashMap<>();
            // Only "onNewIntent" adds send_is_not_fullscreen_video_call; other event names send
            // the intent fields alone.
            if (Objects.equals(eventName, "onNewIntent")) {
                additionalData.put("send_is_not_fullscreen_video_call", "true");
            }
            String aiDataString = buildJsonFromIntent(intent, additionalData);
            Log.d(TAG, "aiDataString:\n" + aiDataString);
            UnityApplication.sendMessageToPluginListener("OnOpenGameAiExtras", aiDataString);
        }
    }

    /**
     * Builds a JSON string from the given Intent and additional key-value pairs.
     *
     * @param intent The Intent containing source key-value pairs.
     * @param additionalKeyValuePairs Additional key-value pairs to add to the JSON (can be null).
     * @return A JSON string.
     */
    public static String buildJsonFromIntent(Intent intent, Map<String, String> additionalKeyValuePairs) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Values pulled from the Intent, might be null if not present.
            jsonObject.put("origin", intent.getStringExtra("EXTRA_OPEN_GAME_ORIGIN"));
            jsonObject.put("page", intent.getStringExtra("EXTRA_OPEN_GAME_PAGE"));
            jsonObject.put("userId", intent.getStringExtra("EXTRA_OPEN_GAME_USER_ID"));
            jsonObject.put("bodyType", intent.getStringExtra("EXTRA_OPEN_GAME_BODY_TYPE"));
            jsonObject.put("aiId", intent.getStringExtra("EXTRA_OPEN_GAME_AI_ID"));
            jsonObject.put("previewUrl", intent.getStringExtra("EXTRA_OPEN_GAME_PREVIEW_URL"));

            // Add any additional key-value pairs
            if (additionalKeyValuePairs != null && !additionalKeyValuePairs.isEmpty()) {
                for (Map.Entry<String, String> entry : additionalKeyValuePairs.entrySet()) {
                    // Written after the intent fields, so a duplicate key replaces the intent
                    // value.
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            return jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error building JSON from Intent: " + e.getMessage());
            e.printStackTrace();
        }

        // On failure the empty string is returned, and handleAIExtras still sends it to Unity.
        return "";
    }
}
