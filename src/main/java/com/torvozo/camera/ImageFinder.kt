/*
 * Scans the device's MediaStore images, newest first, with the Camera bucket before every other
 * bucket. Each image is decoded into a downscaled, upright bitmap and run through face processing
 * until enough faces are found or cancel is called. A producer coroutine on the IO dispatcher
 * reads the cursor and loads images into a channel. The runBlocking caller consumes them through
 * tryFindFace and hands each face to the receiver on the Unity main thread. Ids of images without
 * a face are kept in a stored set so later scans skip them.
 */
package com.torvozo.camera

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.util.Size
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.types.FullImageData
import com.torvozo.unity_android.ptr
import com.torvozo.util.ExifReader
import com.torvozo.util.Pog
import com.torvozo.util.SharedDataStore
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.loadRawBitmapFromUri
import com.torvozo.util.replaceTransparencyWithMagenta
import com.torvozo.util.rotateByDegrees
import androidx.datastore.preferences.core.edit
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first

@Unity
class ImageFinder(private val maxImageCount: Int, private val receiver: IImageReceiver) {
    /**
     * True once cancel was called or imageCount, raised per found face, reaches maxImageCount.
     * With maxImageCount 0 it is true at once. The producer loop, the consumer filter and the
     * check between the two queries all read it.
     */
    val finished get() = cancelled || imageCount.get() >= maxImageCount
    /**
     * Volatile so a write from cancel is seen by the IO producer and by the consuming thread
     * without locking.
     */
    @Volatile
    private var cancelled = false

    private fun findImagesInternal() {
        val context = UnityApplication.appContext.applicationContext
        val contentResolver = context.contentResolver

        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        // The Camera bucket is drained fully before the second query takes all other buckets, so
        // camera photos are tried first.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            "bucket_display_name=?",
            arrayOf("Camera"),
            "${MediaStore.Images.Media.DATE_ADDED} desc"
        ).iterateCursor(contentResolver)
        // Skips the second query when enough faces were found or the search was cancelled.
        if (finished) return
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            "bucket_display_name!=?",
            arrayOf("Camera"),
            "${MediaStore.Images.Media.DATE_ADDED} desc"
        ).iterateCursor(contentResolver)
    }

    /**
     * close the cursor when done
     */
    private fun Cursor?.iterateCursor(resolver: ContentResolver) = this?.use { cursor ->
        val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
        val widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
        val heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)
        val orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)

        // runBlocking holds this thread until producer and consumer both end, so the no-face set
        // is saved before use closes the cursor.
        runBlocking {
            val context = UnityApplication.appContext

            // Synchronized because the IO producer reads the set while the consumer adds to it.
            val noFaceIds = Collections.synchronizedSet(getStoredNoFaceAssetIds(context))

            // A channel with no capacity is a rendezvous, so the producer loads at most one image
            // ahead of the consumer.
            val nextImage = Channel<ImageAndInfo>()
            launch(Dispatchers.IO) {
                // Stops on coroutine cancellation, on finished, or at the end of the cursor.
                while (isActive && !finished && cursor.moveToNext()) {
                    val imageId = cursor.getLong(idColumn)
                    // Ids recorded in an earlier scan as faceless are skipped before any decoding.
                    if (imageId.toString() in noFaceIds) {
                        continue
                    }
                    val imageAndInfo = cursor.loadImage(
                        imageId, heightColumn, widthColumn, orientationColumn, resolver
                    )
                    // will suspend till consumed
                    nextImage.send(imageAndInfo)
                }
            }.invokeOnCompletion {
                // Closing on any completion, normal or failed, ends the consumer's flow; without
                // it collect would wait forever and runBlocking would not return.
                nextImage.close()
            }

            // Images still arriving after finished turns true are dropped unprocessed, though the
            // channel keeps being drained. A null from tryFindFace leaves the id unrecorded.
            nextImage.consumeAsFlow().filterNot { finished }.collect { imageAndInfo ->
                val hasFace =
                    tryFindFace(imageAndInfo.image, imageAndInfo.useMagentaChromaKey) ?: return@collect
                if (!hasFace) {
                    // Only definite no-face results are remembered.
                    noFaceIds += imageAndInfo.imageId.toString()
                }
            }
            // Runs only after collection ends normally; an exception escaping earlier skips the
            // save.
            setStoredNoFaceAssetIds(context, noFaceIds)
        }
    }

    class ImageAndInfo(val imageId: Long, val image: FullImageData, val useMagentaChromaKey: Boolean)

    /**
     * Read by finished from both threads, hence atomic.
     */
    private val imageCount = AtomicInteger()
    private fun Cursor.loadImage(
        imageId: Long,
        heightColumn: Int,
        widthColumn: Int,
        orientationColumn: Int,
        resolver: ContentResolver
    ): ImageAndInfo {
        val uri = ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            imageId
        )
        /**
         * The shorter side decides the downsampling.
         */
        val heightAndWidth = min(
            getInt(heightColumn),
            getInt(widthColumn),
        )
        /**
         * The EXIF rotation is preferred, and the MediaStore ORIENTATION column is the fallback.
         */
        val orientationDegrees = ExifReader.INSTANCE.getImageRotation(uri) ?: getInt(orientationColumn)
        /**
         * Doubles while half the shorter side, divided by the factor, stays at least 550. For a
         * shorter side of 3000, n is 1500, giving 1500→2, 750→4, then 375 stops, so 4. A side of
         * 1000 gives n 500 and stays 1.
         */
        var inSampleSize = 1
        // keep sample size as power of two to be more performant
        if (heightAndWidth > 550) {
            val n = heightAndWidth / 2
            while ((n / inSampleSize) >= 550) {
                inSampleSize *= 2
            }
        }
        /**
         * A null bitmap throws here, which fails the runBlocking scope and ends the search through
         * the catch in findImages.
         */
        var bitmap = resolver.loadRawBitmapFromUri(uri, inSampleSize)!!
        /**
         * For 90 and 270 degrees the pixels are rotated and the reported orientation becomes 0. A
         * 180-degree image keeps its flag, which tryFindFace turns into flipFaceData.
         */
        val finalDegrees = if (orientationDegrees == 90 || orientationDegrees == 270) {
            bitmap = bitmap.rotateByDegrees(orientationDegrees)
            0
        } else orientationDegrees
        val hasAlpha = bitmap.hasAlpha()
        /**
         * Transparent pixels become magenta, and the flag travels on as useMagentaChromaKey.
         */
        if (hasAlpha) bitmap = bitmap.replaceTransparencyWithMagenta()
        val cameraOrientation = when (finalDegrees) {
            0 -> CameraOrientation.DEG_0
            90 -> CameraOrientation.DEG_90
            180 -> CameraOrientation.DEG_180
            270 -> CameraOrientation.DEG_270
            else -> {
                // Any other angle is logged and treated as 0.
                Pog.w(TAG, "orientation degrees unexpected value $finalDegrees")
                CameraOrientation.DEG_0
            }
        }
        return ImageAndInfo(
            imageId = imageId,
            image = FullImageData(
                bitmap,
                FullImageData.Orientation(cameraOrientation)
            ),
            useMagentaChromaKey = hasAlpha,
        ).also {
            bitmap.recycle()
        }
    }

    /**
     * @return true=has face, false=no face, null=not processed
     */
    private suspend fun tryFindFace(image: FullImageData, useMagentaChromaKey: Boolean): Boolean? {
        if (cancelled) {
            return null
        }
        // Only 180-degree images can reach here unrotated, so only they set the flip.
        val flipFaceData = image.orientation.cameraOrientation == CameraOrientation.DEG_180
        val processResult = BackEffectPlayer.processInternal(image, true)
        // A non-null landmarks result counts as a face.
        val hasFace = processResult?.landmarks != null
        // Cancelled during processing: the result is returned without counting or notifying the
        // receiver.
        if (cancelled) {
            return hasFace
        }
        if (processResult?.landmarks != null) {
            // Counted before posting, moving finished toward true for the next check.
            val count = imageCount.incrementAndGet()
            UnityApplication.runOnUnityMain {
                Pog.d(TAG) {
                    "receiveFilteredImage  with face #" +
                            "$count  ${Size(processResult.width, processResult.height)}" +
                            "  face top-left is (${processResult.x}, ${processResult.y})"
                }
                val landmarks = processResult.landmarks
                // Null landmarks pass a 0L pointer.
                receiver.onFaceFound(
                    processResult.rgba.ptr(),
                    processResult.width,
                    processResult.height,
                    landmarks?.ptr() ?: 0L,
                    processResult.x,
                    processResult.y,
                    processResult.w,
                    processResult.h,
                    flipFaceData,
                    useMagentaChromaKey
                )
                // Buffers are left rewound to position zero after the receiver has read them.
                processResult.rgba.buffer.rewind()
                processResult.landmarks?.buffer?.rewind()
            }
        } else {
            Pog.d(TAG) { "receiveFilteredImage  no face" }
        }
        return hasFace
    }

    @Unity
    fun cancel() {
        // The running scan notices this only at its next check of cancelled or finished.
        cancelled = true
    }

    @Unity
    fun findImages() {
        Pog.d(TAG, "findImages")
        try {
            findImagesInternal()
        } catch (t: Throwable) {
            // Errors are logged, not rethrown, so the finally block still reports the end.
            Pog.wtf(TAG, t)
        } finally {
            UnityApplication.runOnUnityMain {
                Pog.d(TAG, "UnityApplication.runOnUnityMain onSearchFinished")
                receiver.onSearchFinished()
            }
            Pog.d(TAG, "fenriroSdkManager.effectPlayerPause()")
            FenriroCamera.unsafeFenriroSdkManager.effectPlayerPause()
        }
    }

    companion object {
        private const val TAG = "ImageFinder"
        /**
         * A missing key yields an empty mutable set.
         */
        private suspend fun getStoredNoFaceAssetIds(context: Context): MutableSet<String> =
            SharedDataStore.getDataStore(context).data.first()[SharedDataStore.noFaceAssetIdsKey]?.toMutableSet()
                ?: mutableSetOf()
        private suspend fun setStoredNoFaceAssetIds(context: Context, noFaceIds: MutableSet<String>) {
            // Above 200 ids, overCapacity random picks are removed. Repeated picks can leave more
            // than 200: with 210 ids and two of 10 draws equal, 201 remain.
            val capacity = 200
            val overCapacity = noFaceIds.size - capacity
            if (overCapacity > 0) {
                val toRemove = List(overCapacity) { noFaceIds.random() }
                noFaceIds.removeAll(toRemove.toSet())
            }
            // The stored set is replaced as a whole.
            SharedDataStore.getDataStore(context).edit { it[SharedDataStore.noFaceAssetIdsKey] = noFaceIds }
        }
    }
}
