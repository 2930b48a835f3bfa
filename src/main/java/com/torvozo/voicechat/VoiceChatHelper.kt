/*
 * Bridges Unity calls to Android audio for voice chat. ensureNotification starts VoiceChatService
 * with a title and text. cancelNotification stops it and, if the audio mode is still
 * MODE_IN_COMMUNICATION, returns it to MODE_NORMAL, only logging other non-normal modes.
 * getDebugMicrophoneState reports the volume-control stream, audio mode and speakerphone flag as
 * one string for debugging.
 */
package com.torvozo.voicechat

import android.content.Context
import android.media.AudioManager
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.VoiceChatService

/**
 * Starts and stops the voice chat service, which shows a notification while voice chat is active.
 */
object VoiceChatHelper {
    private const val TAG = "VoiceChatHelper"

    @Unity
    @JvmStatic
    fun ensureNotification(
        title: String,
        content: String
    ): Unit {
        VoiceChatService.Companion.start(
            UnityApplication.appContext,
            title,
            content
        )
    }

    @Unity
    @JvmStatic
    fun cancelNotification() {
        VoiceChatService.Companion.stop()

        // The cast sits outside the try, so a null or wrong service throws to the caller instead
        // of reaching reportPluginWarning.
        val audioManager = UnityApplication.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        try {
            val audioMode: Int = audioManager.mode
            // Only the communication mode is reset; any other non-normal mode, e.g. MODE_IN_CALL,
            // is logged as a warning and left as is.
            if(audioMode == AudioManager.MODE_IN_COMMUNICATION) {
                Pog.i(TAG,"set audio mode to normal")
                audioManager.mode = AudioManager.MODE_NORMAL
            }
            else if(audioMode != AudioManager.MODE_NORMAL) {
                Pog.w(TAG,"audio mode is ${audioMode} .. which is not normal")
            }
        }
        catch(t: Throwable) { UnityApplication.reportPluginWarning(t) }

    }

    @Unity
    @JvmStatic
    fun getDebugMicrophoneState(): String {
        val audioManager = UnityApplication.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        var result: String
        try {
            val audioModeName =
                when (audioManager.mode) {
                    AudioManager.MODE_NORMAL -> "MODE_NORMAL"
                    AudioManager.MODE_IN_COMMUNICATION -> "MODE_IN_COMMUNICATION"
                    AudioManager.MODE_IN_CALL -> "MODE_IN_CALL"
                    else -> "MODE_${audioManager.mode}?"
                }

            // Unknown values still yield text, e.g. a stream value of 42 gives "STREAM_42?", just
            // as a mode of 5 gives "MODE_5?" above.
            val streamName =
                when (UnityApplication.unityActivity.volumeControlStream) {
                    // how Unity handles VOLUME BUTTON
                    AudioManager.STREAM_ACCESSIBILITY -> "STREAM_ACCESSIBILITY"
                    AudioManager.STREAM_ALARM -> "STREAM_ALARM"
                    AudioManager.STREAM_DTMF -> "STREAM_DTMF"
                    AudioManager.STREAM_MUSIC -> "STREAM_MUSIC"
                    AudioManager.STREAM_NOTIFICATION -> "STREAM_NOTIFICATION"
                    AudioManager.STREAM_RING -> "STREAM_RING"
                    AudioManager.STREAM_SYSTEM -> "STREAM_SYSTEM"
                    AudioManager.STREAM_VOICE_CALL -> "STREAM_VOICE_CALL"

                    AudioManager.USE_DEFAULT_STREAM_TYPE -> "USE_DEFAULT_STREAM_TYPE"
                    else -> "STREAM_${UnityApplication.unityActivity.volumeControlStream}?"
                }

            // Example result: "STREAM_VOICE_CALL MODE_IN_COMMUNICATION  isSpeakerphoneOn=true",
            // with two spaces before the flag.
            result = "$streamName $audioModeName  isSpeakerphoneOn=${audioManager.isSpeakerphoneOn}"
        }
        catch(t: Throwable) {
            Pog.i(TAG, t)
            // Any throwable inside the block is logged at info level and turns the result into the
            // literal "failed" rather than reaching the caller.
            result = "failed"
        }

        return result
    }
}
