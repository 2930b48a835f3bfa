/*
 * Top-level extensions for loading text, bytes, colors and bitmaps from raw resources, content
 * URIs and the app's files directories, plus helpers for tinting and loading into image views and
 * for pooling bitmaps. Content-URI images are read in two passes: the size is found first, from
 * EXIF data or a bounds-only decode, and is used to pick a power-of-two sample size before the
 * real decode. File helpers resolve names through getFile, which shares one cached external
 * directory across calls. Bitmaps released through dispose or releaseBitmap go back into the
 * shared pool under its lock, or are recycled.
 */
package com.torvozo.util

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.imageLoader
import coil.request.Disposable
import coil.request.ImageRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import kotlin.math.min

/**
 * Passing a null theme resolves the color without theme attributes.
 */
fun Resources.color(resId: Int): Int = getColor(resId, null)
fun Context.color(resId: Int): Int = resources.color(resId)

/**
 * The stream is closed by use even on failure; the bytes are decoded with the platform default
 * charset, and an IOException yields an empty string.
 */
fun InputStream.readAllText() = try {
    this.use { String(it.readBytes()) }
} catch (e: IOException) {
    e.printStackTrace(); ""
}

/**
 * A newline is appended after every line, so the result ends with one even if the file does not;
 * on IOException any partial text is dropped and an empty string is returned.
 */
fun readAllText(file: File): String {
    val out = StringBuilder()

    try {
        val bR = BufferedReader(FileReader(file))
        var line: String? = bR.readLine()
        while (line != null) {
            out.append(line);out.append('\n')
            line = bR.readLine()
        }
        bR.close()

        return out.toString()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return ""
}

/**
 * Reads from the app's internal files directory; any exception, such as a missing file, gives an
 * empty string.
 */
fun Context.readAllText(filename: String) = try {
    this.openFileInput(filename).readAllText()
} catch (e: Exception) {
    ""
}

/**
 * IOExceptions are handled by InputStream.readAllText, but a missing resource id throws from
 * openRawResource.
 */
fun Context.readAllText(@RawRes resId: Int) = resources.openRawResource(resId).readAllText()

fun Context.readAllBytes(@RawRes resId: Int) = try {
    resources.openRawResource(resId).run {
        // The array is sized by available(), and a single read call fills it.
        val byteArr = ByteArray(this.available())
        this.read(byteArr, 0, byteArr.size);this.close()
        byteArr
    }
} catch (e: IOException) {
    e.printStackTrace(); null
}

/**
 * Falls back to drawing onto a new ARGB_8888 bitmap of the intrinsic size, which must be positive
 * because createBitmap rejects zero or negative dimensions.
 */
fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
    //try to get bitmap directly
    if (drawable is BitmapDrawable) drawable.bitmap?.let { return it }

    //get bitmap from drawable
    return drawable.intrinsicWidth.run { Bitmap.createBitmap(this, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888) }
        .also { bitmap ->
            Canvas(bitmap).apply {
                drawable.setBounds(0, 0, width, height); drawable.draw(this)
            }
        }
}

/**
 * The not-null assertion throws if the drawable cannot be loaded.
 */
fun getBitmapFromDrawable(context: Context, @DrawableRes id: Int): Bitmap =
    context.resources.getDrawable(id, context.theme)!!.run { getBitmapFromDrawable(this) }

fun Context.localized(id: Int): String = resources.getString(id)

/**
 * resType.name is passed as the resource type, so enum constant names must match resource type
 * names; getIdentifier returns 0 when nothing matches, which is turned into NotFoundException.
 */
fun Context.resourceId(name: String, resType: ResType): Int = run {
    val id = resources.getIdentifier(name, resType.name, packageName)

    if (id == 0) throw Resources.NotFoundException("$name of type ${resType.name}")

    id
}

@Suppress("UNCHECKED_CAST")
fun <T> Context.getResource(name: String, resType: ResType): T = when (resType) {
    ResType.string -> localized(resourceId(name, resType))
    ResType.color -> color(resourceId(name, resType))
    else -> TODO("getResource $resType not implemented")
} as T

fun <T> SparseArray<T>.cached(key: Int, load: () -> T?) = getLazyValue(key, load)

/**
 * A key mapped to a stored null counts as absent.
 */
fun <T> SparseArray<T>.has(key: Int) = get(key) != null

fun ContentResolver.loadBitmapDimensionsFromUri(contentUri: Uri): ImageDimensions? {
    var dimensions: ImageDimensions? = null
    // inJustDecodeBounds makes the decode fill only outWidth and outHeight; the returned bitmap,
    // if any, is recycled right away.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }

    openFileDescriptor(contentUri, "r")?.use { fileDescriptor: ParcelFileDescriptor ->
        BitmapFactory.decodeFileDescriptor(fileDescriptor.fileDescriptor, null, options)
            ?.recycle()
    }
    // Returns null when the URI cannot be opened or the size cannot be read.
    if (options.outWidth > 0 && options.outHeight > 0) { // will be -1 if failed in decode
        dimensions = ImageDimensions(options.outWidth, options.outHeight)
    }

    return dimensions
}

fun ContentResolver.loadImageFromUriSmart(contentUri: Uri, finalMaxDimen: Int = 1280): Bitmap? {
    // EXIF data is tried first because it also supplies the rotation; returns null if neither
    // source yields dimensions.
    val (width, height, rotation) = ExifReader.INSTANCE.readImageDimensions(contentUri, this) ?: loadBitmapDimensionsFromUri(contentUri) ?: return null

    // calculate sample size when loading raw bitmap from file
    var sampleSize = 1
    fun getEffectiveSize(size: Int) = size / sampleSize
    val stopDimen = 1100
    // Doubles the sample size until the shorter side drops below 1100, e.g. 4000x3000: 3000 to 2,
    // 1500 to 4, then 750 stops, so the image is decoded at 1000x750.
    while (getEffectiveSize(min(width, height)) >= stopDimen) {
        sampleSize *= 2
    }

    // The sampled bitmap is then fit into a finalMaxDimen square and turned by the rotation read
    // earlier.
    return loadRawBitmapFromUri(contentUri, sampleSize)
        ?.scaleToCenterInside(finalMaxDimen, finalMaxDimen)
        ?.rotateByDegrees(rotation)
}

/**
 * Returns null if the descriptor cannot be opened or the data is not decodable.
 */
fun ContentResolver.loadRawBitmapFromUri(contentUri: Uri, inSampleSize: Int = 1): Bitmap? {
    var image: Bitmap? = null

    openFileDescriptor(contentUri, "r")?.use { fileDescriptor: ParcelFileDescriptor ->
        image = BitmapFactory.decodeFileDescriptor(fileDescriptor.fileDescriptor, null, BitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
        })
    }

    return image
}

/**
 * A missing file calls back at once on the caller's thread; otherwise decoding and the callback
 * run on an IO-dispatcher thread, so callers must switch threads before touching views.
 */
fun getBitmap(file: File, callback: (bmp: Bitmap?) -> Unit) {
    if (!file.exists()) callback(null)
    else GlobalScope.launch(Dispatchers.IO) {
        try {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            callback(bitmap)
        } catch (e: Exception) {
            callback(null)
        }
    }
}

@Throws(PackageManager.NameNotFoundException::class)
fun getApplicationIcon(context: Context) = context.applicationInfo.let { context.packageManager.getApplicationIcon(it.packageName) }

/**
 * Returns a square bitmap whose side is the dimension in pixels, or null if the package lookup
 * fails.
 */
fun getApplicationIconBitmap(context: Context, @DimenRes dimenRes: Int): Bitmap? = try {
    context.resources.getDimensionPixelSize(dimenRes).run { getApplicationIcon(context).toBitmap(this, this) }
} catch (e: PackageManager.NameNotFoundException) {
    Pog.wtf("GetAppIcon", e)
    null
}

/**
 * Sizes are clamped to at least 1 so a view not yet laid out still gets a valid bitmap; dirty
 * selects whether the pooled bitmap must be cleared.
 */
fun View.getEmptyBitmap(dirty: Boolean = false, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap {
    if (width < 1 || height < 1) Pog.w("AssertFail", "$width > 0 && $height > 0")
    val w = maxOf(width, 1)
    val h = maxOf(height, 1)
    return if (dirty) BitmapPool.obtainDirty(w, h, config) else BitmapPool.obtain(w, h, config)
}

// external files dir is looked up once; internal files dir is used when it is unavailable
private var externalFilesRootDir: File? = null
fun Context.getFile(filename: String): File {
    // While getExternalFilesDir returns null, it is queried again on each call, and the internal
    // filesDir is used meanwhile.
    externalFilesRootDir = externalFilesRootDir ?: getExternalFilesDir(null)
    return File(externalFilesRootDir ?: filesDir, filename)
}

private fun moveFileFallback(from: File, to: File): Unit = from.run {
    var destination: FileChannel? = null
    var source: FileChannel? = null
    try {
        destination = FileOutputStream(to, false).channel
        source = FileInputStream(from).channel
        // Copies the whole source channel and then deletes the source file; both channels are
        // closed in finally even if the copy throws.
        source.transferTo(0, source.size(), destination)
        source.close()
        delete()
    } finally {
        source?.close()
        destination?.close()
    }
}

fun Context.getPrivateFile(filename: String) = File(filesDir, filename)

/**
 * Decodes on the calling thread; a missing or undecodable file gives null.
 */
fun Context.getBitmapFromFilesDirSync(filename: String) = getFile(filename).let { file ->
    Pog.d("File", file.exists(), file)
    try {
        BitmapFactory.decodeFile(file.absolutePath)
    } catch (e: Exception) {
        null
    }
}

fun Context.getBitmapFromFilesDir(filename: String, callback: (bmp: Bitmap?) -> Unit) {
    getBitmap(getFile(filename), callback)
}

/**
 * The stream is always closed by use; failures are logged and not rethrown.
 */
fun Bitmap.save(output: FileOutputStream, format: Bitmap.CompressFormat, quality: Int = 72) {
    runCatching {
        output.use { stream ->
            compress(format, quality, stream)
            stream.flush()
        }
    }.onFailure { Pog.wtf("SaveImage", "Failed to save image.\n$it"); it.printStackTrace() }
}

/**
 * Opens the file under getFile's directory, external when available, unlike Context.openFileInput,
 * which reads internal storage.
 */
fun Context.openFileOutput(filename: String, append: Boolean) = FileOutputStream(getFile(filename), append)

/**
 * Resolves a color resource, whereas tint below takes an already resolved color int.
 */
fun ImageView.setTint(@ColorRes colorRes: Int) = context.resources.color(colorRes).let { col ->
    imageTintList = ColorStateList.valueOf(col)
}

fun ImageView.tint(@ColorInt color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

fun ImageView.loadImage(
    data: Any?,
    imageLoader: ImageLoader = context.imageLoader,
    builder: ImageRequest.Builder.() -> Unit = {}
): Disposable {
    val request = ImageRequest.Builder(context)
    request.data(data)
    request.target(SkipPlaceholderImageViewTarget(this))
    // The caller's builder runs last, so it can override the data or target set above.
    request.builder()

    // The returned Disposable can cancel the request.
    return imageLoader.enqueue(request.build())
}

fun File.move(toFile: File) {
    // An existing destination is overwritten.
    Files.move(toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
}
fun File.existsOrNull() = if (!exists()) null else this

fun Bitmap?.dispose() = releaseBitmap(this)

// hands the bitmap back to the shared pool; bitmaps the pool rejects are recycled
fun releaseBitmap(bitmap: Bitmap?) {
    if (bitmap != null && !bitmap.isRecycled) {
        val pool = BitmapPool.getInstance().cache
        // The lock keeps put, the counters and trimming consistent across threads; the recycled
        // check is repeated inside because another thread may recycle the bitmap between the outer
        // check and taking the lock.
        synchronized(pool) {
            if (bitmap.isRecycled) throw IllegalStateException("Cannot pool recycled bitmap")
            // Only mutable bitmaps no larger than the pool's maximum and in an allowed config are
            // kept.
            if (bitmap.isMutable && BitmapCache.sizeOf(bitmap) <= pool.maxSize && pool.allowedConfigs.contains(bitmap.config)) {
                val size = BitmapCache.sizeOf(bitmap)
                pool.put(bitmap)
                pool.puts++
                pool.currentSize += size
                if (Log.isLoggable("c", Log.VERBOSE)) {
                    Log.v("c", "Put bitmap in pool=" + BitmapCache.describe(bitmap))
                }
                if (Log.isLoggable("c", Log.VERBOSE)) {
                    pool.dump()
                }
                // Evicts older entries until the pool fits its maximum again.
                pool.trimTo(pool.maxSize)
                return
            }
            if (Log.isLoggable("c", Log.VERBOSE)) {
                Log.v(
                    "c",
                    "Reject bitmap from pool, bitmap: " + BitmapCache.describe(bitmap) + ", is mutable: " +
                        bitmap.isMutable + ", is allowed config: " + pool.allowedConfigs.contains(bitmap.config)
                )
            }
            // Rejected bitmaps are recycled, so callers must not use a bitmap after releasing it.
            bitmap.recycle()
        }
    }
}
