/*
 * Delivers events for a named receiver, as a message string or as a ResultPayload.
 */
package app.webview.callbacks;

import app.telemetry.ResultPayload;

public interface MessageSender {
    void sendMessage(String name, AnimationEvent event, String message);

    void sendResult(String name, AnimationEvent event, ResultPayload payload);
}
