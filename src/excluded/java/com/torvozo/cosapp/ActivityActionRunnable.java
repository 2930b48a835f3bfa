/*
 * Wraps one of two calls on an ExtendedPlayerActivity as a Runnable, so it can be handed to
 * anything that runs one; the action id picks the call.
 */
package com.torvozo.cosapp;

public final class ActivityActionRunnable implements Runnable {
    public final int actionId;
    public final ExtendedPlayerActivity activity;

    public ActivityActionRunnable(ExtendedPlayerActivity extendedPlayerActivity, int i) {
        this.actionId = i;
        this.activity = extendedPlayerActivity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                activity.removeSplash();
                return;
            // Any id other than 0, negatives included, runs the shortcut notification.
            default:
                activity.TryNotifyUnityShortcut();
                return;
        }
    }
}
