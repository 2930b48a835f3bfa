/*
 * Relays a web view message to Unity's plugin listener under the fixed method name
 * OnPribeLiaWebViewMessage, but only after it parses as a JSON object. The result is a status
 * string: "success", "invalid_json", or "error: " followed by the exception message.
 */
package com.torvozo.cosapp;

import android.util.Log;

import com.torvozo.util.BestReflection;
import com.torvozo.util.UnityApplication;

import org.json.JSONObject;

public final class WebViewUnityMessenger {
    private static final String METHOD_NAME = "OnPribeLiaWebViewMessage";
    private static final String TAG = "WebViewUnityMessenger";

    private static boolean isValidJson(String json) {
        try {
            // Only a JSON object passes; a bare array or plain value fails the parse and gives
            // false.
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @BestReflection(description = "Send messages from Pribelia WebView to Unity")
    public static String sendWebViewMessage(String message) {
        try {
            // Null or empty input is replaced by a default event object, which passes the JSON
            // check and is still sent.
            if (message == null || message.isEmpty()) {
                message = "{ \"type\": \"default_event\", \"args\": \"No JSON provided\" }";
            }
            if (!isValidJson(message)) {
                Log.i(TAG, "invalid json: " + message);
                return "invalid_json";
            }
            Log.d(TAG, String.format("Sending message to Unity: %s msg: %s", METHOD_NAME, message));
            UnityApplication.sendMessageToPluginListener(METHOD_NAME, message);
            return "success";
        } catch (Exception e) {
            Log.e(TAG, "Error sending message to Unity: " + e);
            return "error: " + e.getMessage();
        }
    }
}
