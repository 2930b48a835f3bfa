/*
 * Runs single still images through the shared Fenriro effect player and hands back the filtered
 * RGBA pixels, plus the face rectangle and landmarks when exactly one face is found, to Unity
 * receivers or Kotlin callbacks. Every job runs in one single-threaded Worker scope, and the
 * effectPlayerProcessImage semaphore lets only one image use the player at a time. processInternal
 * registers ProcessedListener, loads the effect, sizes the surface, starts playback and pushes the
 * frame on the render thread. The listener records face data per frame and sends the output bitmap
 * through the rendezvous latestResult channel, which processInternal waits on. Results are copied
 * into direct buffers and passed by pointer on the Unity main thread, while failures are reported
 * as one receiver call with every argument zero.
 */
package com.torvozo.camera

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock
import android.util.Size
import androidx.lifecycle.coroutineScope
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.effect_player.FrameDataListener
import com.fenriro.sdk.effect_player.ProcessImageParams
import com.fenriro.sdk.manager.FenriroSdkManager
import com.fenriro.sdk.types.FrameData
import com.fenriro.sdk.types.FullImageData
import com.fenriro.sdk.types.PixelRect
import com.torvozo.unity_android.BaseDirectBuffer
import com.torvozo.unity_android.DirectBuffer
import com.torvozo.unity_android.LazyDirectBuffer
import com.torvozo.unity_android.ptr
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.startSingleThread
import com.torvozo.util.timeSinceNow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import java.nio.ByteBuffer

object BackEffectPlayer {
  private const val TAG = "BackEP"
  /**
   * The default transform is the 9 values of an identity Matrix; rect stays null whenever the last
   * frame did not yield exactly one usable face.
   */
  internal data class FaceData(var fullImgTransform: List<Float> = FloatArray(9).also { Matrix().getValues(it) }.toList(),
                      var rect: PixelRect? = null,
                      val landmarks: BaseDirectBuffer = LazyDirectBuffer())

  /**
   * Bridges the SDK callbacks to processInternal: frame data arrives first and fills latest, then
   * the output image pairs the bitmap with a snapshot of that data.
   */
  private class ProcessedListener : FenriroEventDelegate.IProcessedOutput, FrameDataListener {
    // reused for every frame, so landmarks are written straight into a direct buffer
    private val latest: FaceData = FaceData()
    // Sends run here because latestResult has no buffer, so a send suspends until processInternal
    // receives and must not block the SDK callback thread.
    private val ioThread = CoroutineScope(SupervisorJob())
    private fun cloneOrNull(data: FaceData): FaceData? {
      // a copy is only made when a face rect is present
      val rect = data.rect ?: return null
      // The copy is needed because latest is overwritten by the next frame while the Result is
      // still in use by the receiver.
      val original = latest.landmarks.buffer
      val copy = DirectBuffer(original.capacity())
      // Rewinding makes put copy from the start of the landmark data rather than from wherever the
      // last write left the position.
      original.rewind()
      copy.buffer.put(original)
      return FaceData(rect = rect, landmarks = copy)
    }

    override fun onFrameDataProcessed(data: FrameData?) {
      // With no single face this stores null in rect, which later makes cloneOrNull return null
      // and the result carry no landmarks.
      latest.rect = onlyFaceOrNull(data)?.let {
        val landmarks = it.landmarks
        // Each landmark value is written as a 4-byte float, so 10 values need 40 bytes.
        latest.landmarks.prepareForData(landmarks.size * 4)
        landmarks.forEach { latest.landmarks.buffer.putFloat(it.toFloat()) }
        it.faceRect
      }
    }

    override fun onImageProcessed(output: Bitmap) {
      val data = cloneOrNull(latest)
      ioThread.launch {
        latestResult.send(output to data)
      }
    }

    // Returns null for zero faces or more than one face, and also when the one face has no
    // landmarks.
    fun onlyFaceOrNull(data: FrameData?): com.fenriro.sdk.types.FaceData? {
      val faceData = data?.frxRecognitionResult?.faces ?: return null
      if (faceData.size != 1) return null
      return faceData.firstOrNull()?.takeIf {
        it.hasFace() && it.landmarks.isNotEmpty()
      }
    }
  }

  @SuppressLint("StaticFieldLeak")
  private var fenriroSdkManager: FenriroSdkManager? = null
  private var initialized = false
  private val processedListener = ProcessedListener()

  /**
   * Created with the default capacity, so each send waits for a matching receive.
   */
  internal val latestResult = Channel<Pair<Bitmap, FaceData?>>()
  internal val effectPlayerProcessImage = Semaphore(1)

  /**
   * SupervisorJob keeps one failed job from cancelling the others, and the handler logs any
   * exception no job caught.
   */
  private val Worker by lazy {
    val workerDispatcher by lazy { GlobalScope.startSingleThread("BackEP-worker") }
    CoroutineScope(workerDispatcher + SupervisorJob()) +
        CoroutineExceptionHandler { _, it -> runCatching { Pog.wtf(TAG, it, "CoroutineExceptionHandler") } }
  }

  internal class ProcessImageState(
    val receiver: IReceiveFilteredImage,
    val flipFaceData: Boolean
  )
  /**
   * A null result turns into the all-zero failure call instead of a pointer call.
   */
  private fun notifyReceiver(local: ProcessImageState, result: Result?) {
    if (result == null) {
      return sendProcessImageFailed(local.receiver)
    }
    UnityApplication.runOnUnityMain {
      val ptr = result.rgba.ptr()
      // 0 is passed as the landmark pointer when no face data came back.
      val landmarkPtr = result.landmarks?.run { ptr() } ?: 0L
      local.receiver.receiveFilteredImage(ptr, result.width, result.height, landmarkPtr,
          result.x, result.y, result.w, result.h, local.flipFaceData)
      // Rewinds after the receiver returns so the buffers start from position 0 if they are read
      // again.
      result.rgba.buffer.rewind()
      result.landmarks?.buffer?.rewind()
    }
  }

  internal fun processInternal(imageData: FullImageData, flipFaceData: Boolean, receiver: IReceiveFilteredImage, requireUnityRunning: Boolean = true): Job {
    return Worker.launch {
      val local = ProcessImageState(receiver, flipFaceData)
      notifyReceiver(local, processInternal(imageData, "", requireUnityRunning = requireUnityRunning))
    }
  }

  /**
   * Like the Job variant, but the callback runs on the Unity main thread and gets null on failure.
   */
  internal fun processInternal(imageData: FullImageData, requireUnityRunning: Boolean = true, callback: (Result?) -> Unit) {
    Worker.launch {
      val result = processInternal(imageData, "", requireUnityRunning = requireUnityRunning)
      UnityApplication.runOnUnityMain { callback(result) }
    }
  }

  internal suspend fun processInternal(imageData: FullImageData, requireUnityRunning: Boolean = true): Result? {
    // Moves the work onto the worker thread and suspends the caller until the Result or null is
    // ready.
    return withContext(Worker.coroutineContext) {
      processInternal(imageData, "", requireUnityRunning = requireUnityRunning)
    }
  }

  private suspend fun ensureEffect(effectParam: String) {
    // The empty string passed by every processInternal overload selects
    // FenriroCamera.defaultEffectPath.
    val effectPath = effectParam.ifEmpty { FenriroCamera.defaultEffectPath }
    val camera = FenriroCamera.ensurePrepared()
    camera.loadEffect(effectPath, false)
  }

  @Unity
  @JvmStatic
  fun ensureInit() {
    // The flag is set before the launch, so later calls return at once even while the first setup
    // is still running.
    if (!initialized) {
      initialized = true
      Pog.i(TAG, "ensureInit called")
      Worker.launch {
        ensureInitBlocking()
        val width = SimpleCamera.shortSide
        val height = SimpleCamera.longSide
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val data = FullImageData(bitmap, FullImageData.Orientation(CameraOrientation.DEG_0))
        bitmap.recycle()
        // Warmup runs with requireUnityRunning false, so it does not wait for the activity to be
        // resumed.
        warmupAccurateFaceDetection(data)
      }
    }
  }

  private suspend fun ensureInitBlocking() {
    FenriroCamera.ensureSetup()
    val manager = FenriroCamera.unsafeFenriroSdkManager
    // Registers the listener only when the delegate does not already point at it, so repeated
    // calls do not add it twice.
    if (FenriroEventDelegate.INSTANCE.processOutput != processedListener) {
      Pog.i(TAG, "manager.effectPlayer.addFrameDataListener(this)")
      manager.effectPlayer.addFrameDataListener(processedListener)
      FenriroEventDelegate.INSTANCE.processOutput = processedListener

      // kept so that release() can pause it later
      fenriroSdkManager = manager
    }
  }

  private suspend fun ensureSurface(size: Size) {
    FenriroCamera.ensurePrepared().simpleSurface.ensure(FenriroCamera.unsafeFenriroSdkManager, size)
  }

  // waits until the activity is resumed and the main thread has run once more; this is not a guarantee
  // that Unity is actually running
  private suspend fun ensureUnityResumedUnreliable() {
    FenriroCamera.appActivity.lifecycle.coroutineScope.launchWhenResumed {
      yield()
      // Joining an empty main-scope job waits until the main dispatcher has run one more task.
      MainScope().launch { }.join()
    }.join()
  }

  @Unity
  @JvmStatic
  fun process(rgba: ByteBuffer,
              width: Int, height: Int,
              effectPath: String,
              receiver: IReceiveFilteredImage) {
    try {
      Pog.i(TAG, "create bitmap: ${width} x ${height}")
      // Rewinding makes copyPixelsFromBuffer read from the start; with ARGB_8888 the buffer must
      // hold width * height * 4 bytes, 16 for a 2x2 image.
      rgba.rewind()
      val img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      img.copyPixelsFromBuffer(rgba)
      Worker.launch {
        val data = FullImageData(img, FullImageData.Orientation(CameraOrientation.DEG_0))
        img.recycle()

        val local = ProcessImageState(receiver, false)
        val result = processInternal(data, effectPath, requireUnityRunning = true)

        notifyReceiver(local, result)
      }.invokeOnCompletion {
        if (it != null && it !is CancellationException) sendProcessImageFailed(receiver)
      }
    } catch (t: Throwable) {
      Pog.wtf(TAG, t)
      sendProcessImageFailed(receiver)
    }
  }

  private suspend fun processInternal(data: FullImageData, effectParam: String, requireUnityRunning: Boolean): Result? {
    ensureInitBlocking()
    // only one image is processed by the shared EffectPlayer at a time
    effectPlayerProcessImage.acquire()
    var startTime = 0L
    val (bitmap, faceData) = try {
      ensureEffect(effectParam)
      ensureSurface(data.size)
      val manager = FenriroCamera.unsafeFenriroSdkManager
      if (requireUnityRunning) ensureUnityResumedUnreliable()
      // Timing starts after all waits, so the logged duration covers playback and rendering only.
      startTime = SystemClock.uptimeMillis()
      manager.effectPlayerPlay()
      val success = try {
        renderImage(manager, data)
      } catch (t: Throwable) {
        Pog.w(TAG, t)
        false
      }

      if (!success) {
        // Takes a pending result only if one is already waiting, without suspending, and recycles
        // its bitmap so a stale image is not handed to the next call.
        latestResult.tryReceive().getOrNull()?.first?.recycle()
        return null
      }
      // Suspends until ProcessedListener sends the bitmap and face data for this frame.
      latestResult.receive()
    } finally { effectPlayerProcessImage.release() }

    Pog.i(TAG, "done processing ${data.size.width}x${data.size.height} bitmap with ${data.orientation.cameraOrientation} orientation",
        "it took ${timeSinceNow(startTime)} ms")

    // With no face the rect becomes 0,0,-1,-1, so the receiver sees w and h of -1.
    val rect = faceData?.rect ?: PixelRect(0, 0, -1, -1)
    val directBuffer = DirectBuffer.fromBitmap(bitmap)
    val width = bitmap.width
    val height = bitmap.height
    bitmap.recycle()
    val landmarks = faceData?.landmarks

    if (requireUnityRunning) ensureUnityResumedUnreliable()
    return Result(
        rgba = directBuffer,
        width = width,
        height = height,
        faceRect = rect,
        landmarks = landmarks)
  }

  @Unity
  @JvmStatic
  fun release() {
      // Does nothing unless ensureInitBlocking has stored a manager and FenriroCamera is
      // initialized.
      Worker.launch {
        fenriroSdkManager?.also { manager ->
          if (!FenriroCamera.isInitialized) return@launch
          val camera = FenriroCamera.ensurePrepared()
          if (camera.canReleaseSurface) {
            Pog.i(TAG, "release", "pausing the shared EffectPlayer")
            manager.effectPlayerPause()
            camera.simpleSurface.releaseSurface(manager)
          } else Pog.i(TAG, "release", "skipped - the active FenriroCamera will release later")
        }
      }
  }

  @Unity
  interface IReceiveFilteredImage {
    fun receiveFilteredImage(ptr: Long,
                             width: Int,
                             height: Int,
                             landmarkPtr: Long,
                             x: Int,
                             y: Int,
                             w: Int,
                             h: Int,
                             flipFaceData: Boolean)
  }

  private suspend fun renderImage(manager: FenriroSdkManager, imageData: FullImageData): Boolean {
    val job = CompletableDeferred<Boolean>()
    manager.runOnRenderThread {
      val params = ProcessImageParams(false, null, null)
      try {
        manager.effectPlayer.pushFrame(imageData)
        manager.renderThread.handleProcessImage(imageData, params)
        job.complete(true)
      } catch (e: Throwable) {
        job.completeExceptionally(e)
      } finally {
        // complete only takes effect on the first call, so this false matters only if neither
        // branch above completed the deferred.
        job.complete(false)
      }
    }
    return job.await()
  }

  private fun sendProcessImageFailed(receiver: IReceiveFilteredImage) {
    // This all-zero call is the single failure signal every receiver gets.
    UnityApplication.runOnUnityMain {
      receiver.receiveFilteredImage(0, 0, 0, 0, 0, 0, 0, 0, false)
    }
  }

  internal data class Result(val rgba: DirectBuffer,
                    val width: Int,
                    val height: Int,
                    val landmarks: BaseDirectBuffer?,
                    val x: Int, val y: Int, val w: Int, val h: Int) {

    /**
     * Flattens the face rectangle into the x, y, w and h fields that notifyReceiver passes on.
     */
    constructor(rgba: DirectBuffer,
                width: Int, height: Int,
                faceRect: PixelRect,
                landmarks: BaseDirectBuffer?) : this(
        rgba,
        width, height,
        landmarks,
        faceRect.x, faceRect.y, faceRect.w, faceRect.h
    )
  }

  private fun warmupAccurateFaceDetection(data: FullImageData): Job {
    // The handler only logs, because the warmup result itself is not used.
    val faceDetectHandler = object : IReceiveFilteredImage {
      override fun receiveFilteredImage(
          ptr: Long,
          width: Int,
          height: Int,
          landmarkPtr: Long,
          x: Int,
          y: Int,
          w: Int,
          h: Int,
          flipFaceData: Boolean
      ) {
        Pog.i(TAG, "warmupAccurateFaceDetection done")
      }
    }
    return processInternal(data, false, faceDetectHandler, false)
  }

  internal suspend fun awaitPendingWork(logTag: String) {
    Worker.launch {
      // waits for any image currently being processed to finish
      if (withTimeoutOrNull(3000) {
            effectPlayerProcessImage.acquire()
          } == null) {
        Pog.w(logTag, "awaitPendingWork still waiting to acquire effectPlayerProcessImage semaphore after 3 seconds")
        effectPlayerProcessImage.acquire()
      }
      // Released right away, because the acquire only serves to wait until no image holds the
      // player.
      effectPlayerProcessImage.release()
    }.join()
  }
}
