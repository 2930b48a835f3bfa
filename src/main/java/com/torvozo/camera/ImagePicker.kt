package com.torvozo.camera

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.torvozo.unity_android.DirectBuffer
import com.torvozo.unity_android.ptr
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.loadImageFromUriSmart
import com.torvozo.util.replaceTransparencyWithMagenta
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ImagePicker {
    private const val TAG = "ImagePicker"

    private lateinit var resultLauncher: ActivityResultLauncher<String>
    private lateinit var activity: ComponentActivity

    /**
     * The launcher registered in prepare delivers its result here, always with a null handler.
     */
    private val callback: (Uri?) -> Unit = { result: Uri? -> handlePickedImage(null, result) }

    @JvmStatic
    fun handlePickedImage(handler: ((Uri?) -> Unit)?, result: Uri?) {
        Pog.d(TAG, "ImagePicker got the chosen uri $result")
        // let captures the receiver once, so a later showImagePicker call cannot swap the target
        // while this image is still loading.
        receiver.let { cb: IReceiveImage? ->
            if (cb == null) {
                Pog.w(TAG, "Unity callback is not set! Race condition?")
            } else {
                if (result == null) {
                    Pog.i(TAG, "ImagePicker was cancelled")
                    UnityApplication.runOnUnityMain {
                        // A zero pointer with a 0x0 size tells the receiver the user cancelled.
                        cb.receiveImage(0, 0, 0)
                    }

                } else {
                    // Decoding runs off the main thread, inside the activity's lifecycle scope, so
                    // the job is cancelled if the activity is destroyed.
                    activity.lifecycleScope.launch(Dispatchers.Default) {
                        // runCatching turns any exception from loading into null, so every load
                        // error takes the -1 branch below.
                        val bitmap =
                            runCatching { activity.contentResolver.loadImageFromUriSmart(result, SimpleCamera.longSide) }
                                .getOrNull()

                        if (bitmap == null) {
                            Pog.w(TAG, "ImagePicker failed to load bitmap from content uri $result")
                            // A size of -1 x -1 separates a load failure from a cancellation,
                            // which reports 0 x 0.
                            cb.receiveImage(0, -1, -1)
                        } else {
                            val unityImage = bitmap.replaceTransparencyWithMagenta()
                            Pog.i(TAG, "ImagePicker useMagentaChromaKey:${bitmap.hasAlpha()} calling Unity with bitmap ${unityImage.width}x${unityImage.height}")
                            // The buffer, width and height are all taken before recycle on the
                            // next lines, because a recycled bitmap must not be used again.
                            val buffer = DirectBuffer.fromBitmap(unityImage)
                            val w = unityImage.width
                            val h = unityImage.height
                            unityImage.recycle()

                            UnityApplication.runOnUnityMain {
                                cb.receiveImage(buffer.ptr(), w, h)
                                // buffer stays referenced until after the call
                                buffer.buffer.remaining()
                            }
                        }
                    }
                }
            }
        }
    }

    @Unity
    interface IReceiveImage {
        fun receiveImage(ptr: Long, w: Int, h: Int)
    }

    /**
     * Set by showImagePicker and not cleared after a result, so handlePickedImage logs a warning
     * only if no picker was ever shown.
     */
    private var receiver: IReceiveImage? = null

    @JvmStatic
    fun prepare(activity: ComponentActivity) {
        // resultLauncher and activity are lateinit, so this must run before showImagePicker or
        // handlePickedImage. AndroidX also requires the registration to happen before the activity
        // is started.
        val image = GetContentSpecificApp(
            listOf("com.miui.gallery", "com.google.android.apps.photos"),
        )
        resultLauncher = activity.registerForActivityResult(
            image,
            callback)
        ImagePicker.activity = activity
    }

    @Unity
    @JvmStatic
    fun showImagePicker(receiver: IReceiveImage) {
        // The receiver is stored before launching so that it is already set when the result
        // arrives.
        ImagePicker.receiver = receiver
        val type = "image/*"
        resultLauncher.launch(type)
    }
}
