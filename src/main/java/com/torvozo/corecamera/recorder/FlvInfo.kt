package com.torvozo.corecamera.recorder

import com.torvozo.util.hex
import com.torvozo.util.toBinaryString
import java.nio.ByteBuffer

object FlvInfo {
    /**
     * Byte 0 holds the frame type in its high nibble and the codec ID in its low one. For example,
     * 0x17 gives frame type 1 and codec 7, an AVC keyframe.
     */
    private fun getVideoDataHeader(bytes: ByteArray, hex: Boolean) = bytes[0].toBinaryString().let { videoInfoBytes ->
        val frameType = videoInfoBytes.take(4).toInt(2) // parses the string as a base 2 (binary) number
        val codecID = videoInfoBytes.takeLast(4).toInt(2) // group of 4, last of 8

        val avcPacketType = bytes[1]
        val compositionTime = bytes.sliceArray(2..4).hex()
        // Hex mode prints the raw values unchecked. The other mode throws on an unknown frame
        // type, an unknown packet type or a non-AVC codec.
        if (hex) "FrameType: $frameType  CodecID: $codecID  AVCPacketType: $avcPacketType  CompositionTime: $compositionTime"
        else {
            val frameTypeStr = when (frameType) {
                1 -> "\uD83D\uDD11" // keyframe (for AVC, a seekable frame)
                2 -> "\u23E9" // inter frame (for AVC, a non-seekable frame)
                3 -> "\uD83D\uDDD1" // disposable inter frame (H.263 only)
                4 -> "\uD83E\uDD16" // generated keyframe (reserved for server use only)
                5 -> "\u2139" // video info/command frame
                else -> error("frameType value of $frameType is unexpected")
            }
            val avcPacketTypeStr = when (avcPacketType) {
                0.toByte() -> "\uD83D\uDC68" // AVC sequence header
                1.toByte() -> "\uD83C\uDFA6" // AVC NALU
                2.toByte() -> "\uD83D\uDED1" // AVC end of sequence
                else -> error("rip")
            }
            check(codecID == 7) {"only support avc"}
            "$frameTypeStr AVC $avcPacketTypeStr  CompositionTime: $compositionTime"
        }
    }


    /**
     * Parsed as (b and 0xff) shr 4, so 0x17 gives 1 (keyframe) and 0x27 gives 2.
     */
    fun isKeyFrame(videoData: ByteArray) = (videoData.first().toInt() and 0xff shr 4) == 1
    /**
     * Byte 1 is the AAC packet type, where 0 marks the sequence header. The array needs at least 2
     * bytes.
     */
    fun isAacSequenceHeader(audioData: ByteArray) = (audioData[1].toInt() and 0xff) == 0

    /**
     * Uses absolute indices 0 to 4, so the buffer's position is ignored and left unchanged. At
     * least 5 bytes are needed.
     */
    fun videoDataHeader(videoData: ByteBuffer, hex: Boolean = false) = ByteArray(5) { videoData[it] }.let { getVideoDataHeader(it, hex) }

}
