/*
 * Keeps one on-demand asset pack per app version, named from_ plus the version, and shows its
 * files to Unity. changeToLatestPack removes other from_ packs, records the new name in latestPack
 * and starts tryDownloadAssetPack on the shared background scope. Per-pack failure counts come
 * from both the fetch result and the state listener. Those counts set the backoff delay and the
 * point where attempts stop.
 */
package com.torvozo.app_bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.whenStateAtLeast
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import oblanex.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod
import com.google.android.play.core.ktx.requestFetch
import com.google.android.play.core.ktx.requestRemovePack
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AssetDelivery {
    private const val TAG = "AssetDelivery"

    /**
     * Logging is wrapped in runCatching so a failure while reporting an uncaught coroutine error
     * cannot throw out of the handler.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        runCatching {
            Pog.wtf(TAG, throwable, "CoroutineExceptionHandler")
        }
    }

    private val scope = CoroutineScope(Dispatchers.Default + exceptionHandler)

    /**
     * Empty until changeToLatestPack runs, so before then the listener counts no failures.
     */
    private var latestPack = ""

    /**
     * Guarded by synchronizing on the map, since both listener callbacks and coroutines on
     * Dispatchers.Default update it.
     */
    private val installFailures = mutableMapOf<String, Int>()

    private val listener = AssetPackStateUpdateListener { state ->
        val name = state.name()
        val status = state.status()
        Pog.i(
            TAG,
            "onAssetPackStateUpdated: $name status:${status} errorCode:${state.errorCode()} " +
                    "${state.totalBytesToDownload() / 1024}KB total size"
        )
        // Only the current pack's failures count, and the retry goes into a new coroutine because
        // the callback cannot suspend.
        if (status == AssetPackStatus.FAILED && name == latestPack) {
            incrementFails(name)
            if (shouldRetryFetch(state)) {
                scope.launch {
                    tryDownloadAssetPack(name)
                }
            }
        }
    }


    /**
     * Created on first use, which also registers the listener once.
     */
    private val assetPackManager by lazy {
        val manager = AssetPackManagerFactory.getInstance(UnityApplication.appContext)
        manager.registerListener(listener)
        manager
    }

    @Unity
    @JvmStatic
    fun changeToLatestPack(appVersion: String) {
        scope.launch {
            // For example appVersion 1.4.2 gives from_1_4_2.
            val newPack = "from_${appVersion.replace(".", "_")}"

            // Only packs already in packLocations can be removed, and the current version's pack
            // is kept.
            val oldPacks = assetPackManager.packLocations.keys.filter {
                it.startsWith("from_") && it != newPack
            }

            for (old in oldPacks) {
                Pog.i(TAG, "Requesting removal of asset pack $old")
                assetPackManager.requestRemovePack(old)
            }

            latestPack = newPack

            tryDownloadAssetPack(newPack)
        }
    }

    // Delay in ms that doubles with each failure, capped at 16 seconds.
    private fun exponentialBackoff(failures: Int): Long {
        // Worked values: 1 failure waits 2000 ms, 2 waits 4000, 3 waits 8000, and 4 or more wait
        // 16000.
        return min(2.0.pow(failures).toLong() * 1000, 16_000L)
    }

    @Unity
    @JvmStatic
    fun getAvailableLocalFiles(): ByteBuffer {
        val s = getAvailableLocalFilesInternal()
        val bytes = s.toByteArray()
        // After put, the buffer's position is left at the end of the data and is not rewound.
        return ByteBuffer.allocateDirect(bytes.size).apply {
            put(bytes)
        }
    }

    private fun getAvailableLocalFilesInternal(): String {
        try {
            val packs = assetPackManager.packLocations
            // Takes the first from_ pack found and returns an empty string when none is installed.
            val (name, filePack) = packs.entries.firstOrNull { it.key.startsWith("from_") } ?: return ""
            check(filePack.packStorageMethod() == AssetPackStorageMethod.STORAGE_FILES) {
                "Expected on-demand asset pack to be stored as files"
            }
            // Files sit in a folder named after the pack inside the pack path. A null listing
            // throws and ends up in the catch below.
            val files = checkNotNull(File(filePack.path()!!, name).listFiles())
            // A lone no_new_files entry is treated like having no pack.
            if (files.size == 1 && files[0].name == "no_new_files") {
                return ""
            }
            Pog.i(
                TAG, "getAvailableLocalFilesInternal found ${files.size} files in asset packs." +
                        " First file is ${files.getOrNull(0) ?: "(no files)"}"
            )
            return files.joinToString(separator = "|") {
                "file://" + it.absolutePath
            }
        } catch (e: Exception) {
            runCatching {
                Pog.wtf(TAG, e)
            }
            // Errors go back in-band with an ERROR: prefix rather than being thrown to the Unity
            // caller.
            return "ERROR: ${Pog.toFullString(e)}"
        }
    }

    /**
     * Returns the count before the increment, so a pack's first failure returns 0.
     */
    private fun incrementFails(name: String): Int = synchronized(installFailures) {
        val fails = installFailures[name] ?: 0
        installFailures[name] = fails + 1
        fails
    }

    /**
     * Only FAILED states with one of the four listed error codes are retried. WAITING_FOR_WIFI and
     * every other status or code stop retrying.
     */
    private fun shouldRetryFetch(s: AssetPackState): Boolean {
        return when (s.status()) {
            AssetPackStatus.WAITING_FOR_WIFI -> false
            AssetPackStatus.FAILED -> {
                when (s.errorCode()) {
                    AssetPackErrorCode.NO_ERROR -> false
                    AssetPackErrorCode.NETWORK_ERROR -> true
                    AssetPackErrorCode.INSUFFICIENT_STORAGE -> true
                    AssetPackErrorCode.ACCESS_DENIED -> true
                    AssetPackErrorCode.API_NOT_AVAILABLE -> true
                    else -> false
                }
            }
            else -> false
        }
    }

    private suspend fun tryDownloadAssetPack(packName: String) {
        val fails = synchronized(installFailures) { installFailures.getOrPut(packName) { 0 } }
        // Five or more recorded failures end the attempts. Counts 1 to 4 first wait for the
        // backoff.
        if (fails > 4) {
            Pog.w(TAG, "Giving up on fetching asset pack $packName (failed $fails times)")
            return
        }
        if (fails > 0) {
            val delayMs = exponentialBackoff(fails)
            delay(delayMs)
        }

        // value = null if error.
        var state = try {
            val activity = UnityApplication.unityActivity
            val lifecycle = activity.lifecycle
            // Suspends until the Unity activity is at least RESUMED before sending the fetch
            // request.
            val states = lifecycle.whenStateAtLeast(Lifecycle.State.RESUMED) {
                assetPackManager.requestFetch(listOf(packName))
            }
            // A missing entry throws an IllegalStateException, which the AssetPackException catch
            // does not handle, so it reaches the scope's handler.
            checkNotNull(states.packStates()[packName]).also {
                Pog.i(
                    TAG, "Requested asset pack $packName",
                    "already downloaded ${it.bytesDownloaded() / 1024}" +
                            " / ${it.totalBytesToDownload() / 1024} KB"
                )
            }
        } catch (e: AssetPackException) {
            null
        }

        if (state == null || state.status() == AssetPackStatus.FAILED) {
            incrementFails(packName)
            // The retry recurses in the same coroutine, and the failure limit at the top of the
            // method ends the recursion.
            if (state == null || shouldRetryFetch(state)) {
                Pog.w(TAG, "Fetching ${packName} failed, will retry after short delay...")
                tryDownloadAssetPack(packName)
            }
        }
        return
    }
}
