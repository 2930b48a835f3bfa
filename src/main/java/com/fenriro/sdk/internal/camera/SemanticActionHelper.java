/*
 * Sets a semantic action on a notification action builder by calling setSemanticAction directly.
 */
package com.fenriro.sdk.internal.camera;

import android.app.Notification;

public final class SemanticActionHelper {

    public static void applySemanticAction(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }
}
