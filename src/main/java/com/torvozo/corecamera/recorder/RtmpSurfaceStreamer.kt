/*
 * Streams camera video and audio over RTMP by handing nearly every call to one FlvVideoEncoder,
 * whose output goes both to an RTMP publisher and to FlvDataForwarder.INSTANCE. start may first
 * scale the resolution and bitrate down to debug_forceHeight, then begins camera rendering and the
 * encoder, and on success starts StreamerService and sets isInstanceRunning. A background
 * coroutine feeds the encoder microphone PCM duplicated into stereo, or a quiet noise frame paced
 * at the sample rate while the microphone is not running. stop clears the flag, cancels that
 * coroutine, stops the encoder and then stops the service.
 */
package com.torvozo.corecamera.recorder

import android.media.MediaFormat
import com.torvozo.corecamera.AVEncoders
import com.torvozo.corecamera.IRtmpStream
import com.torvozo.corecamera.StreamerService
import com.torvozo.corecamera.capture.Microphone
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import kotlin.random.Random

@Unity
class RtmpSurfaceStreamer(
    private val rtmpUrl: String
) : AVEncoders, IRtmpStream {

    companion object {
        private const val TAG = "RtmpSurfaceStreamer"

        /**
         * A value of zero or below leaves start's resolution and bitrate as given; a positive
         * value becomes the output height.
         */
        @JvmField var debug_forceHeight = -1

        /**
         * Held weakly, so this reference alone does not keep a streamer alive; each new instance
         * replaces it.
         */
        internal var instance: WeakReference<RtmpSurfaceStreamer>? = null
        @JvmField var isInstanceRunning : Boolean = false

        // 16 bit pcm frame filled with very quiet noise, used while the microphone is not running
        private fun createRepeatedAudioFrame(samples: Int, channels: Int): fd.Frame {
            // The fixed seed makes every call produce the same noise.
            val random = Random(1)
            val size = samples * 2 * channels
            val bytes = ByteArray(size)
            val shorts = ByteBuffer.wrap(bytes).asShortBuffer()
            val count = samples * channels
            val arr = ShortArray(count)
            for (i in 0 until count) {
                // nextFloat() * 0.0001 - 0.00005 lies in [-0.00005, 0.00005), which scales to
                // about ±1.64, and toInt truncates toward zero, so each sample is -1, 0 or 1.
                arr[i] = ((random.nextFloat() * 0.0001F - 0.0001F / 2) * 32767).toInt().toShort()
            }
            shorts.put(arr)
            return fd.Frame(bytes, size)
        }
    }


    init {
        // only the latest instance is tracked
        instance = WeakReference(this)
    }

    @Unity
    override fun forceCodecType(type: nd.CodecUtil.Force) {
        flvEncoder.forceCodecType(type)
    }

    @Unity
    override fun getStoppedReason(): String? {
        return flvEncoder.stoppedReason
    }

    @Unity
    override fun isConnected(): Boolean {
        return flvEncoder.isConnected
    }

    override fun appendPcmFrame(frame: fd.Frame, bytesPerSample: Int, presentationtimestampUs: Long) {
        flvEncoder.appendPcmFrame(frame, bytesPerSample, presentationtimestampUs)
    }

    override fun notifyAudioInputGap() {
        flvEncoder.notifyAudioInputGap()
    }

    @Unity
    override fun setForcedCodec(preferHardware: Boolean) = AVEncoders.DefaultImpls.setForcedCodec(this, preferHardware)

    @Unity
    override fun removeForcedCodec() = AVEncoders.DefaultImpls.removeForcedCodec(this)

    @Unity
    override fun appendPcmSamplesInt16(buffer: ByteBuffer, length: Int, numChannels: Int, presentationTimeStamp: Long) =
        AVEncoders.DefaultImpls.appendPcmSamplesInt16(this, buffer, length, numChannels, presentationTimeStamp)

    @Unity
    override fun prepareAudio(i: Int, i2: Int, i3: Int) {
        flvEncoder.prepareAudio(i, i2, i3)
    }

    @Unity
    override fun start(width: Int, height: Int, minVideoBitrate: Int, fps: Int): Boolean {
        var width1 = width
        var height1 = height
        var minVideoBitrate1 = minVideoBitrate
        if (debug_forceHeight > 0) {
            // Keeps the aspect ratio: 1920x1080 with a forced height of 720 gives (1920 / 1080) *
            // 720 = 1280.
            var adjustedWidth = ((width1.toFloat() / height1.toFloat()) * debug_forceHeight).toInt()

            var oldPixelCount = width1 * height1
            var newPixelCount = adjustedWidth * debug_forceHeight

            // Scales bitrate by the pixel ratio in Long arithmetic: 4,000,000 * 921,600 overflows
            // Int, and the result is 4,000,000 * 921,600 / 2,073,600 = 1,777,777.
            minVideoBitrate1 = (minVideoBitrate1.toLong() * newPixelCount / oldPixelCount).toInt()
            width1 = adjustedWidth
            height1 = debug_forceHeight
        }

        Pog.i(TAG, "Starting rtmp livestream", width1, height1, flvEncoder.forceCodecType, minVideoBitrate1)

        // Always render the camera while streaming.
        CapturedUnityPlayer.alwaysRender.startEverything(width1, height1, 30)

        var startOk = flvEncoder.start(width1, height1, minVideoBitrate1, fps)
        if (startOk) {
            // A failure to start the service is only logged; the stream still counts as running
            // and true is returned.
            try {
                StreamerService.start(
                    UnityApplication.unityActivity,
                    this
                )
            } catch (e: Exception) {
                Pog.e(TAG, e)
            }
            isInstanceRunning = true
        }
        return startOk
    }

    private val flvEncoder =
        FlvVideoEncoder(rtmpUrl, true, {
            TwoRtmpPublishers(
                p5.RtmpPublisher(it),
                FlvDataForwarder.INSTANCE
            )
        })

    /**
     * connect and publish are called on secondary first, but only primary's result is returned, so
     * a failing secondary does not fail the stream.
     */
    class TwoRtmpPublishers (private val primary: stream.StreamOutput, private val secondary: stream.StreamOutput) : stream.StreamOutput {
        private val children = arrayOf(primary, secondary)
        override fun close() {
            children.forEach { it.close() }
        }

        override fun connect(url: String?): Boolean {
            secondary.connect(url)
            return primary.connect(url)
        }

        override fun publish(type: String?): Boolean {
            secondary.publish(type)
            return primary.publish(type)
        }

        override fun publishAudioData(data: ByteArray?, offset: Int, size: Int) {
            children.forEach { it.publishAudioData(data, offset, size) }
        }

        override fun publishVideoData(data: ByteArray?, offset: Int, size: Int) {
            children.forEach { it.publishVideoData(data, offset, size) }
        }

        override fun setAudioFormat(format: MediaFormat) {
            children.forEach { it.setAudioFormat(format) }
        }

        override fun setAuthorization(user: String?, password: String?) {
            children.forEach { it.setAuthorization(user, password)  }
        }

        override fun setVideoFormat(format: MediaFormat) {
            children.forEach { it.setVideoFormat(format) }
        }

        override fun setVideoResolution(width: Int, height: Int) {
            children.forEach { it.setVideoResolution(width, height) }
        }
    }

    private var bgAudioAppend: Job? = null

    private val bgMicrophoneBufferSize = 2048
    private val bgMicrophoneBufferReadSize = bgMicrophoneBufferSize / 2 // at most half of the buffer per read
    private var bgMicrophoneBuffer = ByteBuffer.allocateDirect(bgMicrophoneBufferSize)

    internal fun startBackgroundAudioProducer() {
        // Only one producer runs at a time. If the loop ends by itself, the job stays set and
        // later calls return early until stopBackgroundAudioProducer clears it.
        if (bgAudioAppend != null) return

        bgAudioAppend = GlobalScope.launch(Dispatchers.IO) {
            Pog.d(TAG, "startMicrophoneReader bgAudioAppend coroutine")
            var silentFrameAt16BitStereo = createRepeatedAudioFrame(512, 2)
            // Sleeps for the time one 512-sample frame lasts: at 44100 Hz, 512 / 44100 * 1000 is
            // about 11.6, truncated to 11 ms.
            var waitTimeMsUntilNextSilentFrame = (512.0 / flvEncoder.sampleRate * 1000).toLong()
            var bytes = ByteArray(0)
            var bytesPerSample = 2
            while (isActive) {
                if (!Microphone.instance.isRunning) {
                    // The gap is reported before each silent frame, so the encoder sees the noise
                    // as filling a gap in the input.
                    flvEncoder.notifyAudioInputGap()
                    appendPcmFrame(silentFrameAt16BitStereo, bytesPerSample, -1)
                    delay(waitTimeMsUntilNextSilentFrame)
                    continue
                }

                var pcmSize = Microphone.instance.getPcmSamples(bgMicrophoneBuffer, bgMicrophoneBufferReadSize)
                if (pcmSize <= 0)
                    // A failed or empty read ends the loop and the coroutine, so no more audio is
                    // supplied from here.
                    break

                var pcm = bgMicrophoneBuffer.asShortBuffer()
                // ensure that we don't get a partial sample
                pcmSize = (pcmSize / 2) * 2
                pcmSize *= 2 // mono samples -> stereo shorts
                // The stereo result goes into a separate array first, because it is twice as long
                // and writing it straight into the buffer would overwrite source samples not yet
                // read.
                var arr = ShortArray(pcmSize)
                // duplicate each sample to turn mono into stereo
                for(i in 0 until pcmSize) {
                    arr[i] = pcm.get(i / 2)
                }
                // The stereo shorts are written over the buffer from its start, so the following
                // byte copy reads them from there.
                pcm.put(arr)

                // length in shorts to length in bytes
                pcmSize *= 2

                if (bytes.size < pcmSize) {
                    bytes = ByteArray(pcmSize)
                }
                bgMicrophoneBuffer.get(bytes, 0, pcmSize)
                // Returns the buffer position to zero, so the next read and the next short view
                // start at the beginning again.
                bgMicrophoneBuffer.rewind()

                // the bytes array is reused between frames
                var f = fd.Frame(bytes, pcmSize)
                appendPcmFrame(f, 2, -1)
            }
        }
    }

    internal fun stopBackgroundAudioProducer() {
        bgAudioAppend?.cancel()
        bgAudioAppend = null
    }

    @Unity
    override fun stop() {
        isInstanceRunning = false

        // The audio producer is cancelled before the encoder stops.
        stopBackgroundAudioProducer()

        flvEncoder.stop()

        StreamerService.stop()
    }
}
