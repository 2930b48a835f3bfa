/*
 * Holds the settings for building an offscreen player, filled in through the nested Builder and
 * then fixed. Two methods turn it into the objects other code consumes. getEffectPlayerConfig
 * yields an EffectPlayerConfiguration whose size is normalized to portrait. getSimpleConfig yields
 * an OffscreenSimpleConfig carrying only the allocator and the debug-frame settings. Width and
 * height are stored as given, so callers may pass either a landscape or a portrait size.
 */
package com.fenriro.sdk.offscreen;

import android.util.Size;

import androidx.annotation.Keep;

import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.NnMode;
import com.fenriro.sdk.recognizer.FaceSearchMode;

@Keep
@SuppressWarnings("unused")
public class OffscreenEffectPlayerConfig {

    /**
     * Raw values from the builder; nothing here orders them, and the getters do that with min and
     * max.
     */
    private final int fxWidth;
    private final int fxHeight;
    /**
     * Builder has no setter for this field, so it always keeps the builder's false default.
     */
    private final boolean manualAudio;
    private final NnMode nnEnable;
    private final FaceSearchMode faceSearch;
    private final boolean jsDebuggerEnable;
    private final boolean debugSaveFrames;
    private final BufferAllocator bufferAllocator;
    private final int debugSaveFramesDivider;

    private OffscreenEffectPlayerConfig(final Builder builder) {

        fxWidth = builder.fxWidth;
        fxHeight = builder.fxHeight;
        nnEnable = builder.nnEnable;
        faceSearch = builder.faceSearch;
        jsDebuggerEnable = builder.jsDebuggerEnable;
        manualAudio = builder.manualAudio;
        bufferAllocator = builder.bufferAllocator;
        debugSaveFrames = builder.debugSaveFrames;
        debugSaveFramesDivider = builder.debugSaveFramesDivider;
    }

    /**
     * @param size            Result image size.
     *                        The vertical picture width is min(width, height) and its height is max(width, height).
     * @param bufferAllocator allocator for the result buffers
     */
    public static Builder newBuilder(final Size size, final BufferAllocator bufferAllocator) {
        // The Size is split into width and height in whatever orientation it arrives.
        return new Builder(size.getWidth(), size.getHeight(), bufferAllocator);
    }

    /**
     * For 1920 by 1080 this returns 1080, the same value as getVerticalPictureWidth.
     */
    public int getMinDimension() {
        return Math.min(fxWidth, fxHeight);
    }
    public int getMaxDimension() {
        return Math.max(fxWidth, fxHeight);
    }

    /**
     * Builds a new object on each call; a Size of 1280 by 720 becomes width 720 and height 1280.
     */
    public EffectPlayerConfiguration getEffectPlayerConfig() {
        return new EffectPlayerConfiguration(
                getVerticalPictureWidth(),
                getVerticalPictureHeight(),
                nnEnable,
                faceSearch,
                jsDebuggerEnable,
                manualAudio
        );
    }

    /**
     * NN mode, face search and the JS debugger setting are not carried over; only the allocator
     * and the two debug-frame fields are.
     */
    public OffscreenSimpleConfig getSimpleConfig() {
        return OffscreenSimpleConfig.newBuilder(bufferAllocator)
                .setDebugSaveFrames(debugSaveFrames)
                .setDebugSaveFramesDivider(debugSaveFramesDivider)
                .build();
    }

    public int getVerticalPictureHeight() {
        return Math.max(fxWidth, fxHeight);
    }

    public int getVerticalPictureWidth() {
        return Math.min(fxWidth, fxHeight);
    }

    @Keep
    public static class Builder {

        private final int fxWidth;
        private final int fxHeight;
        /**
         * Defaults used when the matching setter is never called.
         */
        private NnMode nnEnable = NnMode.ENABLE;
        private FaceSearchMode faceSearch = FaceSearchMode.GOOD;
        private boolean jsDebuggerEnable = false;
        private boolean manualAudio = false;
        private boolean debugSaveFrames = false;
        private int debugSaveFramesDivider = 100;
        private final BufferAllocator bufferAllocator;

        public Builder(final int fxWidth, final int fxHeight, final BufferAllocator bufferAllocator) {
            this.fxWidth = fxWidth;
            this.fxHeight = fxHeight;
            this.bufferAllocator = bufferAllocator;
        }

        /**
         * @param nnEnable config to enable or disable NN functions.
         * @return Builder
         */
        public Builder setNNMode(final NnMode nnEnable) {
            this.nnEnable = nnEnable;
            return this;
        }

        public Builder setFaceSearchMode(final FaceSearchMode faceSearch) {
            this.faceSearch = faceSearch;
            return this;
        }


        public Builder setJsDebuggerEnable(final boolean enable) {
            this.jsDebuggerEnable = enable;
            return this;
        }

        public Builder setDebugSaveFrames(final boolean enable) {
            this.debugSaveFrames = enable;
            return this;
        }

        public Builder setDebugSaveFramesDivider(final int divider) {
            this.debugSaveFramesDivider = divider;
            return this;
        }

        /**
         * Copies the current values, so later setter calls on the same builder do not change
         * configs already built; the allocator reference is shared, not copied.
         */
        public OffscreenEffectPlayerConfig build() {
            return new OffscreenEffectPlayerConfig(this);
        }
    }
}
