/*
 * Audio processor that turns 8 bit, 16 bit big endian, 24 bit, 32 bit or float PCM into 16 bit
 * little endian samples, keeping sample rate and channel count. onConfigure rejects any other
 * encoding and reports 16 bit output for every accepted format except 16 bit input. For 16 bit
 * input it returns NOT_SET, which keeps the processor inactive, so queueInput never gets such
 * buffers. queueInput sizes the output buffer from the input encoding, converts each sample,
 * consumes the whole input and flips the output for reading.
 */
package com.torvozo.corecamera.capture;

import com.torvozo.util.Pog;

import java.nio.ByteBuffer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;

/*
 * Converts PCM input to 16 bit little endian PCM.
 * Encoding codes: -1 = no value, 0 = invalid, 2 = 16 bit, 3 = 8 bit, 4 = float32,
 * 268435456 = 16 bit big endian, 536870912 = 24 bit, 805306368 = 32 bit.
 */
public final class PcmTo16BitAudioProcessor extends BaseAudioProcessor {
  @Override
  public AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat)
      throws AudioProcessor.UnhandledAudioFormatException {
    int enc = inputAudioFormat.encoding;
    // Anything else, such as Format.NO_VALUE or ENCODING_INVALID, raises
    // UnhandledAudioFormatException, which is how BaseAudioProcessor callers learn the format is
    // unsupported.
    if (enc != C.ENCODING_PCM_8BIT && enc != C.ENCODING_PCM_16BIT && enc != C.ENCODING_PCM_16BIT_BIG_ENDIAN
        && enc != C.ENCODING_PCM_24BIT && enc != C.ENCODING_PCM_32BIT && enc != C.ENCODING_PCM_FLOAT) {
      throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
    } else {
      Pog.INSTANCE.i(
          "WebAudioCapture", inputAudioFormat.sampleRate + "Hz input enc is " + enc + " (float32 is 4, 2 means no processing)");
      AudioProcessor.AudioFormat outputAudioFormat1;
      if (enc != C.ENCODING_PCM_16BIT) {
        outputAudioFormat1 = new AudioProcessor.AudioFormat(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, C.ENCODING_PCM_16BIT);
      } else {
        outputAudioFormat1 = AudioProcessor.AudioFormat.NOT_SET;
      }

      return outputAudioFormat1;
    }
  }


  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    // Only the bytes between position and limit are converted; bytes are read by absolute index,
    // so the buffer's position stays where it is until the end.
    int position = inputBuffer.position();
    int limit = inputBuffer.limit();
    int size = limit - position;
    int enc = inputAudioFormat.encoding;
    int frameCount;
    // Works out the number of output bytes the conversion will produce, which is then passed to
    // replaceOutputBuffer.
    switch (enc) {
      case Format.NO_VALUE:
      case C.ENCODING_INVALID:
      case C.ENCODING_PCM_16BIT: {
        throw new IllegalStateException();
      }
      // 8 bit unsigned integer.
      case C.ENCODING_PCM_8BIT: {
        // Each unsigned byte becomes one 2-byte sample, so 100 input bytes need 200 output bytes.
        frameCount = size * 2;
        break;
      }
      // 16 bit big endian.
      case C.ENCODING_PCM_16BIT_BIG_ENDIAN: {
        frameCount = size;
        break;
      }
      // 24 bit.
      case C.ENCODING_PCM_24BIT: {
        // Each 3-byte sample becomes 2 bytes, so 300 input bytes need 200.
        frameCount = size / 3 * 2;
        break;
      }
      // float32.
      case C.ENCODING_PCM_FLOAT: {
        // Each 4-byte float becomes 2 bytes, so 400 input bytes need 200.
        frameCount = size / 2;
        break;
      }
      // 32 bit.
      case C.ENCODING_PCM_32BIT: {
        frameCount = size / 2;
        break;
      }
      default: {
        throw new IllegalStateException();
      }
    }

    // Gives a cleared buffer of at least frameCount bytes, which becomes this processor's output.
    final ByteBuffer output = replaceOutputBuffer(frameCount);

    enc = inputAudioFormat.encoding;
    switch (enc) {
      case Format.NO_VALUE:
      case C.ENCODING_INVALID:
      case C.ENCODING_PCM_16BIT: {
        throw new IllegalStateException();
      }
      case C.ENCODING_PCM_8BIT: {
        // The low byte is zero and the high byte is the unsigned value shifted to signed range; an
        // input of 200 becomes 72, that is sample 0x4800.
        for (; position < limit; ++position) {
          output.put((byte) 0);
          output.put((byte) ((inputBuffer.get(position) & 255) - 128));
        }
        break;
      }
      case C.ENCODING_PCM_16BIT_BIG_ENDIAN: {
        // swap to little endian
        for (; position < limit; position += 2) {
          output.put(inputBuffer.get(position + 1));
          output.put(inputBuffer.get(position));
        }
        break;
      }
      case C.ENCODING_PCM_24BIT: {
        // keep the two most significant bytes
        for (; position < limit; position += 3) {
          // 24 bit samples are little endian, so bytes +1 and +2 are its middle and high bytes,
          // already in little endian order; byte +0 is dropped.
          output.put(inputBuffer.get(position + 1));
          output.put(inputBuffer.get(position + 2));
        }
        break;
      }
      case C.ENCODING_PCM_FLOAT: {
        for (; position < limit; position += 4) {
          // getFloat reads with the input buffer's byte order; 0.5 gives 16383 = 0x3FFF, written
          // as 0xFF then 0x3F.
          final float fval = inputBuffer.getFloat(position); // reads 4 bytes
          final int intval = (int) (fval * 0x7fff); // [-1, 1] -> [-0x7fff, 0x7fff]
          final short shortval = (short) intval;
          final byte highByte = (byte) ((shortval >> 8) & 0xff);
          final byte lowByte = (byte) ((shortval >> 0) & 0xff);
          // little endian, low byte first
          output.put(lowByte);
          output.put(highByte);
        }
        break;
      }
      case C.ENCODING_PCM_32BIT: {
        // keep the two most significant bytes
        for (; position < limit; position += 4) {
          // For a little endian 32 bit sample, bytes +2 and +3 are its upper half, written low
          // byte first.
          output.put(inputBuffer.get(position + 2));
          output.put(inputBuffer.get(position + 3));
        }
        break;
      }
      default: {
        throw new IllegalStateException();
      }
    }

    // Marks all input as consumed, and flip exposes the written bytes from index 0 to the end of
    // the output.
    inputBuffer.position(inputBuffer.limit());
    output.flip();
  }
}
