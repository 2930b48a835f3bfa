/*
 * Keeps a single Unity player and moves its display between a recorded surface view and a
 * background renderer. When the view supplies a surface, Unity draws into it on the main thread
 * and the encoder swaps its painter from the background renderer to that view. When the view
 * leaves, Unity's display is detached and the painter is swapped back if a stream is running;
 * otherwise a background timeout starts. init or ensureInit must run first, because both callbacks
 * dereference unityPlayer with !!.
 */
package com.torvozo.corecamera.recorder

import android.annotation.SuppressLint
import android.view.Surface
import com.torvozo.corecamera.TweaksReceiver
import com.torvozo.corecamera.capture.OverlayRender
import com.torvozo.deviceinfo.DeviceInfo
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.unity3d.player.UnityPlayer
import jd.ParcelUtils
import java.nio.Buffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CapturedUnityPlayer {
    init {
        ParcelUtils.initMode = 4
    }

    private const val TAG = "CapturedUnityPlayer"
    @SuppressLint("StaticFieldLeak")
    var unityPlayer: UnityPlayer? = null
    // emulators get a stub renderer instead of the OpenGL one
    val alwaysRender: IAlwaysRender by lazy { if (DeviceInfo.IsEmulator()) StubAlwaysRender() else AlwaysRender() }

    /**
     * Handed to RecordedSurfaceView at construction. It cancels any timeout started by
     * switchToBackground before any other work.
     */
    private val getGameplaySurface: (Surface) -> Unit = { surface: Surface ->
        FlvVideoEncoder.Companion.cancelTimeout()
        Pog.i(TAG, "replacing Unity's main display with $surface")
        GlobalScope.launch(Dispatchers.Main) {
            // This check runs after one pass of the main loop. An invalid surface is only
            // reported; displayChanged still receives it.
            if (!surface.isValid)
                UnityApplication.reportPluginError("in getGameplaySurface(), the surface is invalid after delaying one main loop.\nSurface = $surface")
            unityPlayer!!.displayChanged(0, surface)
            notifyUnityInitDone()
            // The arguments are in the reverse order from the call in switchToBackground, so the
            // two callbacks swap the same pair of painters in opposite directions.
            FlvVideoEncoder.Companion.trySwapVideoPainter(alwaysRender, recordedSurfaceView)
            alwaysRender.pauseDrawing()
            RtmpSurfaceStreamer.instance?.get()?.stopBackgroundAudioProducer()
        }
    }

    private val switchToBackground = {
        unityPlayer!!.displayChanged(0, null)
        if (RtmpSurfaceStreamer.isInstanceRunning) {
            alwaysRender.resumeDrawing()
            FlvVideoEncoder.Companion.trySwapVideoPainter(recordedSurfaceView, alwaysRender)
            RtmpSurfaceStreamer.instance?.get()?.startBackgroundAudioProducer()
        } else {
            // With no running stream, a timeout is started instead. getGameplaySurface cancels it
            // when a surface returns.
            FlvVideoEncoder.Companion.beginBackgroundTimeout(60000)
        }
    }

    val recordedSurfaceView: RecordedSurfaceView = RecordedSurfaceView(getGameplaySurface, switchToBackground)

    @Unity
    @JvmStatic
    fun ensureInit() {
        // Repeated calls only notify Unity again and never re-add the view.
        if (unityPlayer != null) {
            notifyUnityInitDone()
            return
        }

        init(UnityApplication.mUnityPlayer)
    }

    @Unity
    @JvmStatic
    fun hideUnityGameplay(recordBlackScreen: Boolean) {
        recordedSurfaceView.recordBlackScreen = recordBlackScreen
    }

    /**
     * Attaches the recorded surface view to the given Unity player on its thread.
     * @param unityPlayer [UnityApplication.mUnityPlayer]
     */
    @JvmStatic
    fun init(unityPlayer: UnityPlayer) {
        this.unityPlayer = unityPlayer
        Pog.i(TAG, "adding openGlView to unity player...")
        // The setup is posted to the player, then the view is added in a further main-thread
        // launch, so init returns before the view is attached.
        unityPlayer.post {
            TweaksReceiver.Companion.ensureRegistered(UnityApplication.appContext)
            recordedSurfaceView.configure(30)

            GlobalScope.launch(Dispatchers.Main) {
                unityPlayer.addViewToPlayer(recordedSurfaceView, true)
            }
        }
    }

    fun notifyUnityInitDone() {
        UnityApplication.sendMessage("ManageEncoding_holder", "NativeInitAndroidDone", "")
    }

    @Unity
    @JvmStatic
    fun setAppInBackgroundImage(filepath: String?, isAsset: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            alwaysRender.setImageFile(filepath, isAsset)
        }
    }

    @Unity
    @JvmStatic
    fun setOverlayImage(buffer: Buffer?, width: Int, height: Int) {
        // A null buffer clears the overlay, and width and height are ignored.
        if (buffer == null) {
            OverlayRender.INSTANCE.clearImageData()
        } else {
            OverlayRender.INSTANCE.setImageData(buffer, width, height)
        }
    }

}
