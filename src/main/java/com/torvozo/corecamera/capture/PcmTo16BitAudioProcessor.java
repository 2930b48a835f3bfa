package com.torvozo.corecamera.capture;

import com.torvozo.util.Pog;

import java.nio.ByteBuffer;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;

/*
 * Converts PCM input to 16 bit little endian PCM.
 * Encoding codes: -1 = no value, 0 = invalid, 2 = 16 bit, 3 = 8 bit, 4 = float32,
 * 268435456 = 16 bit big endian, 536870912 = 24 bit, 805306368 = 32 bit.
 */
public final class PcmTo16BitAudioProcessor extends BaseAudioProcessor {
  /**
   * Only the six listed encodings are accepted. Input that is already 16 bit gets a different
   * output format, logged as no processing. The other five become 16 bit and keep the input's
   * remaining fields.
   */
  @Override
  public AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat)
      throws AudioProcessor.UnhandledAudioFormatException {
    int enc = inputAudioFormat.encoding;
    if (enc != 3 && enc != 2 && enc != 268435456 && enc != 536870912 && enc != 805306368 && enc != 4) {
      throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
    } else {
      Pog.INSTANCE.i(
          "WebAudioCapture", inputAudioFormat.sampleRate + "Hz input enc is " + enc + " (float32 is 4, 2 means no processing)");
      AudioProcessor.AudioFormat outputAudioFormat1;
      if (enc != 2) {
        outputAudioFormat1 = new AudioProcessor.AudioFormat(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 2);
      } else {
        outputAudioFormat1 = AudioProcessor.AudioFormat.NOT_SET;
      }

      return outputAudioFormat1;
    }
  }


  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    // Samples are read by absolute index from position to limit, so the input position moves only
    // at the end.
    int bc0 = inputBuffer.position();
    int bc1 = inputBuffer.limit();
    int size = bc1 - bc0;
    int enc = inputAudioFormat.encoding;
    // Despite its name, this is the output size in bytes: each input sample becomes 2 bytes. For
    // example, 300 bytes of 24 bit input hold 100 samples, and 300 / 3 * 2 = 200 bytes.
    int frameCount;
    switch (enc) {
      case -1:
      case 0:
      case 2: {
        throw new IllegalStateException();
      }
      // 8 bit unsigned integer.
      case 3: {
        frameCount = size * 2;
        break;
      }
      // 16 bit big endian.
      case 268435456: {
        frameCount = size;
        break;
      }
      // 24 bit.
      case 536870912: {
        frameCount = size / 3 * 2;
        break;
      }
      // float32.
      case 4: {
        frameCount = size / 2;
        break;
      }
      // 32 bit.
      case 805306368: {
        frameCount = size / 2;
        break;
      }
      default: {
        throw new IllegalStateException();
      }
    }

    final ByteBuffer bb = replaceOutputBuffer(frameCount);

    enc = inputAudioFormat.encoding;
    switch (enc) {
      case -1:
      case 0:
      case 2: {
        throw new IllegalStateException();
      }
      case 3: {
        for (; bc0 < bc1; ++bc0) {
          bb.put((byte) 0);
          // Unsigned 8 bit is shifted to signed and used as the high byte. For example, 0xFF
          // becomes 127, giving 0x7F00 = 32512.
          bb.put((byte) ((inputBuffer.get(bc0) & 255) - 128));
        }
        break;
      }
      case 268435456: {
        // swap to little endian
        for (; bc0 < bc1; bc0 += 2) {
          bb.put(inputBuffer.get(bc0 + 1));
          bb.put(inputBuffer.get(bc0));
        }
        break;
      }
      case 536870912: {
        // keep the two most significant bytes
        for (; bc0 < bc1; bc0 += 3) {
          bb.put(inputBuffer.get(bc0 + 1));
          bb.put(inputBuffer.get(bc0 + 2));
        }
        break;
      }
      case 4: {
        for (; bc0 < bc1; bc0 += 4) {
          final float fval = inputBuffer.getFloat(bc0); // reads 4 bytes
          final int intval = (int) (fval * 0x7fff); // [-1, 1] -> [-0x7fff, 0x7fff]
          // For example, 0.5f gives 16383 (0x3FFF), which is written as 0xFF then 0x3F.
          final short shortval = (short) intval;
          final byte highByte = (byte) ((shortval >> 8) & 0xff);
          final byte lowByte = (byte) ((shortval >> 0) & 0xff);
          // little endian, low byte first
          bb.put(lowByte);
          bb.put(highByte);
        }
        break;
      }
      case 805306368: {
        // keep the two most significant bytes
        for (; bc0 < bc1; bc0 += 4) {
          bb.put(inputBuffer.get(bc0 + 2));
          bb.put(inputBuffer.get(bc0 + 3));
        }
        break;
      }
      default: {
        throw new IllegalStateException();
      }
    }

    // This marks all input as consumed and flips the output so it is read from its start.
    inputBuffer.position(inputBuffer.limit());
    bb.flip();
  }
}
