/*
 * ExoPlayer renderers factory that copies the played audio into WebAudioCapture. buildAudioSink
 * puts a processor chain into a DefaultAudioSink: input is first converted to 16 bit PCM, then
 * resampled by the shared Sonic processor, and finally passed through a tee that hands each buffer
 * to WebAudioCapture. The sink is wrapped in FixedBufferSizeSink. buildAudioRenderers accepts only
 * the mode with extension renderers off.
 */
package com.torvozo.corecamera.capture;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;

import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;

/*
 * Renderers factory whose audio sink converts the audio to 16 bit PCM and
 * hands it to WebAudioCapture.
 */
public final class OverrideRenderersFactory extends DefaultRenderersFactory {
  public OverrideRenderersFactory(Context context) {
    super(context);
  }

  /**
   * enableAudioTrackPlaybackParams and enableOffload are ignored; playback params are passed as
   * false and offload is always disabled.
   */
  @Override
  public final AudioSink buildAudioSink(
      Context context,
      boolean enableFloatOutput,
      boolean enableAudioTrackPlaybackParams,
      boolean enableOffload) {
    final AudioCapabilities capabilities = AudioCapabilities.getCapabilities(context);
    final AudioProcessor[] audioProcessors = buildAudioProcessors();
    final DefaultAudioSink.DefaultAudioProcessorChain chain =
        new DefaultAudioSink.DefaultAudioProcessorChain(audioProcessors);
    final DefaultAudioSink defaultAudioSink =
        new DefaultAudioSink(capabilities, chain, enableFloatOutput, false, DefaultAudioSink.OFFLOAD_MODE_DISABLED);
    return new FixedBufferSizeSink(defaultAudioSink);
  }

  /**
   * Order matters: the tee comes last, so WebAudioCapture.flush sees 16 bit PCM at the resampled
   * rate, and flush throws for any other encoding or rate.
   */
  private AudioProcessor[] buildAudioProcessors() {
    final PcmTo16BitAudioProcessor copied = new PcmTo16BitAudioProcessor();
    // The tee forwards each buffer unchanged down the chain and also gives it to
    // WebAudioCapture.handleBuffer; when the format is configured, it calls WebAudioCapture.flush.
    final TeeAudioProcessor tee = new TeeAudioProcessor(WebAudioCapture.INSTANCE);
    return new AudioProcessor[]{copied, WebAudioCapture.INSTANCE.getSampleRateChanger(), tee};
  }

  // Only the default extension renderer mode is supported.
  @Override
  public final void buildAudioRenderers(
      Context context,
      int extensionRendererMode,
      MediaCodecSelector mediaCodecSelector,
      boolean enableDecoderFallback,
      AudioSink audioSink,
      Handler eventHandler,
      AudioRendererEventListener eventListener,
      ArrayList<Renderer> out) {
    // Any mode that is not EXTENSION_RENDERER_MODE_OFF throws before any renderer is added to out.
    if (extensionRendererMode != EXTENSION_RENDERER_MODE_OFF) {
      throw new IllegalArgumentException("Failed requirement.");
    } else {
      super.buildAudioRenderers(
          context,
          extensionRendererMode,
          mediaCodecSelector,
          enableDecoderFallback,
          audioSink,
          eventHandler,
          eventListener,
          out);
    }
  }
}
