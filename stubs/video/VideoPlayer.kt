// Stand-in for the alpha-video player view (a GL texture view with a render thread that plays a
// video with alpha over a colour overlay; its library is not served). Plain: it draws nothing and
// hands the sound and timing on to Android's MediaPlayer. Members are the ones that the startup
// screen and the player activity call: the state, the render thread and its shared lock, the
// MediaPlayer, start().
package video

import android.content.Context
import android.media.MediaPlayer
import android.view.View

class VideoPlayer(context: Context, val overlay: Overlay) : View(context) {
    class Overlay(val color: Int, val alpha: Float)

    enum class State { NOT_PREPARED, PREPARED, STARTED, PAUSED, RELEASE }

    /** The render thread's flags that the activity's pause/resume handshake reads and sets. */
    class GLThread : Thread() {
        @JvmField var exited = false
        @JvmField var requestPaused = false
        @JvmField var paused = false
        @JvmField var requestRender = false
        @JvmField var renderComplete = false
    }

    companion object {
        @JvmField val glThreadLock = Any()
    }

    @JvmField var state = State.NOT_PREPARED
    @JvmField val glThread = GLThread().apply { exited = true }
    @JvmField var mediaPlayer: MediaPlayer? = null
    var onFirstFrameWillRender: (() -> Unit)? = null
    private var onStarted: Runnable? = null
    private var onEnded: Runnable? = null

    fun setOnVideoStartedListener(listener: Runnable) { onStarted = listener }

    fun setOnVideoEndedListener(listener: Runnable) { onEnded = listener }

    fun setVideoFromAssets(path: String) {
        val fd = context.assets.openFd(path)
        mediaPlayer = MediaPlayer().apply {
            setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            setOnCompletionListener { onEnded?.run() }
            prepare()
        }
        state = State.PREPARED
    }

    fun setLooping(looping: Boolean) { mediaPlayer?.isLooping = looping }

    fun start() {
        val player = mediaPlayer ?: return
        if (state == State.PREPARED || state == State.PAUSED) {
            onFirstFrameWillRender?.invoke()
            player.start()
            state = State.STARTED
            onStarted?.run()
        }
    }
}
