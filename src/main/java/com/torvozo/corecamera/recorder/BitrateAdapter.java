/*
 * Maps relative upload-speed reports onto a range from a sixth of the maximum bitrate up to the
 * maximum, and tells the listener each new bitrate. setMaxBitrate must come first, as it sets the
 * maximum, the minimum and the starting bitrate. onNewUploadSpeed limits and halves the step
 * toward the mapped value and ignores changes under 2% of the current bitrate. Decreases apply at
 * once; increases also need onNewBitrate to have added up more than the current bitrate since the
 * last increase.
 */
package com.torvozo.corecamera.recorder;

import com.unity3d.player.UnityPlayer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts the encoder bitrate to the measured upload speed.
 */
public final class BitrateAdapter {
    @Deprecated() public static final String TAG = "BitrateAdapter";
    private static final Constants Constants = new Constants();

    private final Listener listener;

    private int currentBitrate;
    private int preferredBitrate;
    private int minBitrate;
    private int totalBitsSent;

    public BitrateAdapter(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    /**
     * Spends the accumulated total: once it exceeds the current bitrate it resets to 0 and one
     * increase is allowed.
     */
    private boolean allowIncreaseBitrate() {
        if (totalBitsSent > currentBitrate) {
            totalBitsSent = 0;
            return true;
        }

        return false;
    }

    /**
     * Accumulates the amount that allowIncreaseBitrate compares with the current bitrate.
     */
    public void onNewBitrate(long bufferSize) {
        // The buffer size is added and the total is capped at the int maximum.
        totalBitsSent = (int) Math.min(totalBitsSent + bufferSize, Integer.MAX_VALUE);
    }

    public void onNewUploadSpeed(final float uploadSpeed) {
        // uploadSpeed relative -> prefered relative -> absolute value
        int updatedBitrate = minBitrate + (int) ((preferredBitrate - minBitrate) * uploadSpeed);

        // With a maximum of 6,000,000 (current 6,000,000) and speed 0.5, updatedBitrate is
        // 3,500,000; the step clamps to -1,000,000, halves to -500,000, passes the 120,000
        // threshold, and the listener receives 3,500,000.
        int step = updatedBitrate - currentBitrate;
        int constraint = currentBitrate / 6;
        if (step < -constraint) {
            step = -constraint;
        } else {
            if (step > constraint) {
                step = constraint;
            }
        }

        step /= 2;

        // 2nd constraint
        if (Math.abs(step) < currentBitrate / 50) {
            return;
        }

        // Unity is told the speed for every change that passes the threshold, including increases
        // refused just below.
        UnityPlayer.UnitySendMessage(
         "NativePluginListener",
         "LiveConnectionSpeed",
         String.valueOf(uploadSpeed)
        );

        if (step > 0) { // increase bitrate
            if (!allowIncreaseBitrate()) {
                return;
            }

            // An increase applies half of the already halved step: from 3,500,000 at speed 1.0 the
            // step clamps to 583,333, halves to 291,666, and the target is 3,645,833.
            int target = currentBitrate + (step / 2);
            listener.onBitrateAdapted(target);
            currentBitrate = target;
        } else { // decrease it
            listener.onBitrateAdapted(updatedBitrate);
            currentBitrate = updatedBitrate;
        }
    }

    public void setMaxBitrate(int bitrate) {
        preferredBitrate = bitrate;
        minBitrate = bitrate / 6; // try 16.67% according to above constraints
        currentBitrate = bitrate;
    }

    public interface Listener {
        public void onBitrateAdapted(final int bitrate);
    }

    public static final class Constants {
        private Constants() {}
    }
}
