// Stand-in for the alpha-video player view (a GL texture view with a render thread that plays a
// video with alpha over a colour overlay; its library is not served). Plain: it draws nothing and
// hands the sound and timing on to Android's MediaPlayer. Members are the ones that the startup
// screen and the player activity call, under the names they use (state `s`, render thread `b`
// and its shared lock `k`, player `n`, start `e()`).
package video

import android.content.Context
import android.media.MediaPlayer
import android.view.View

class VideoPlayer(context: Context, val overlay: Overlay) : View(context) {
    class Overlay(val color: Int, val alpha: Float)

    enum class e_3 { NOT_PREPARED, PREPARED, STARTED, PAUSED, RELEASE }

    /** The render thread's flags that the activity's pause/resume handshake reads and sets. */
    class i_2 : Thread() {
        @JvmField var b = false
        @JvmField var c = false
        @JvmField var d = false
        @JvmField var n = false
        @JvmField var o = false
    }

    companion object {
        @JvmField val k = Any()
    }

    @JvmField var s = e_3.NOT_PREPARED
    @JvmField val b = i_2().apply { b = true }
    @JvmField var n: MediaPlayer? = null
    var onFirstFrameWillRender: (() -> Unit)? = null
    private var onStarted: Runnable? = null
    private var onEnded: Runnable? = null

    fun setOnVideoStartedListener(listener: Runnable) { onStarted = listener }

    fun setOnVideoEndedListener(listener: Runnable) { onEnded = listener }

    fun setVideoFromAssets(path: String) {
        val fd = context.assets.openFd(path)
        n = MediaPlayer().apply {
            setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            setOnCompletionListener { onEnded?.run() }
            prepare()
        }
        s = e_3.PREPARED
    }

    fun setLooping(looping: Boolean) { n?.isLooping = looping }

    fun e() {
        val player = n ?: return
        if (s == e_3.PREPARED || s == e_3.PAUSED) {
            onFirstFrameWillRender?.invoke()
            player.start()
            s = e_3.STARTED
            onStarted?.run()
        }
    }
}
