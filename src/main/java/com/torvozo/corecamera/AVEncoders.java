/*
 * Declares the encoder API, marked @Unity, on top of the audio encoder and stop contract.
 * DefaultImpls supplies shared bodies that take the encoder as $this: PCM appending delegates to
 * IAudioEncoder's default, and both codec switches route through forceCodecType.
 */
package com.torvozo.corecamera;

import androidx.annotation.Keep;

import com.torvozo.util.Unity;

@Keep
public interface AVEncoders extends IAudioEncoder {


    @Unity
    public boolean start(int width, int height, int inputBitrate, int videoCrf);

    void forceCodecType(nd.CodecUtil.Force codecType);

    @Unity
    void setForcedCodec(boolean preferHardware);

    @Unity
    void removeForcedCodec();

    @Unity
    public String getStoppedReason();




    public final class DefaultImpls {
		@Unity
		public static void appendPcmSamplesInt16(AVEncoders $this, java.nio.ByteBuffer buffer, int length, int numChannels, long presentationTimeStamp) {
			IAudioEncoder.DefaultImpls.appendPcmSamplesInt16($this, buffer, length, numChannels, presentationTimeStamp);
			return;
		}

        @Unity
        public static void setForcedCodec(AVEncoders $this, boolean preferHardware) {
            // true forces HARDWARE, false SOFTWARE; removeForcedCodec returns to
            // FIRST_COMPATIBLE_FOUND.
            $this.forceCodecType(preferHardware ? nd.CodecUtil.Force.HARDWARE : nd.CodecUtil.Force.SOFTWARE);
        }

        @Unity
        public static void removeForcedCodec(AVEncoders $this) {
            $this.forceCodecType(nd.CodecUtil.Force.FIRST_COMPATIBLE_FOUND);
        }
    }
}
