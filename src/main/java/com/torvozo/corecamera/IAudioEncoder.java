package com.torvozo.corecamera;

import androidx.annotation.Keep;

import com.torvozo.util.Unity;

import fd.Frame;

@Keep
public interface IAudioEncoder extends Runner {
    Companion COMPANION = Companion.$$INSTANCE;

    @Unity
    public void prepareAudio(int sampleRate, int numChannels, int presentationTimeStamp);

    @Unity
    public void appendPcmSamplesInt16(java.nio.ByteBuffer buffer, int length, int numChannels, long presentationTimeStamp);

    public void appendPcmFrame(Frame frame, int numChannels, long presentationTimeStamp);

	@Unity
	void notifyAudioInputGap();

    static final class Companion {
		public static final Companion $$INSTANCE = new Companion();
		/**
		 * The same array is passed to Frame on every call. It only grows and never shrinks.
		 */
		private static byte[] reusedBytes = new byte[0];

		private Companion() {}

		private final Frame copyBufferToFrame(java.nio.ByteBuffer byteBuffer, int length) {
			// It is reallocated only when too small. Example: requests of 4096 and then 8192 bytes
			// cause one reallocation, at 8192.
			if (Companion.reusedBytes.length < length) {
				Companion.reusedBytes = new byte[length];
			}
			((java.nio.Buffer) byteBuffer).rewind();
			// The rewind resets the position to 0, so the copy always starts at the first byte.
			// Fewer than length bytes before the limit throws BufferUnderflowException.
			byteBuffer.get(Companion.reusedBytes, 0, length);
			return new Frame(Companion.reusedBytes, length);
		}
    }

    final class DefaultImpls {

		@Unity
		public static void appendPcmSamplesInt16(IAudioEncoder $this, java.nio.ByteBuffer buffer, int length, int numChannels, long presentationTimeStamp) {
			$this.appendPcmFrame(COMPANION.copyBufferToFrame(buffer, length), numChannels, presentationTimeStamp);
			return;
		}
    }
}
