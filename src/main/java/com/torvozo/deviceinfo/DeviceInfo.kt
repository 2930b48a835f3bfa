/*
 * Answers device questions as static methods, most marked @Unity for the Unity side: memory, disk,
 * screen size, locale, ABIs, thermal state, network, emulator and MIUI detection, and a preferred
 * quality tier. The emulator, BlueStacks, MIUI and quality answers are cached in nullable fields
 * on the singleton, where null means not yet computed. Once set, a cached value is kept for the
 * life of the process. IsBluestacksCompatibilityEngine builds on IsEmulator and a GL query, and
 * ensureInitGlInfo exists only to fill that cache ahead of time.
 */
package com.torvozo.deviceinfo

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.opengl.GLES20
import android.os.Build
import android.util.Log
import android.util.Size
import com.torvozo.util.AndroidSystem
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.unity3d.player.UnityPlayer

object DeviceInfo {
    private const val TAG = "DeviceInfoPlugin"
    /**
     * Each cache starts as null and is filled on the first call of its getter; nothing here resets
     * it.
     */
    private var isBluestacksCompatibilityEngine: Boolean? = null
    private var isEmulator: Boolean? = null
    private var isMiui: Boolean? = null
    private var cachedLevel: DeviceQualityLevel? = null


    @Unity
    @JvmStatic
    fun GetAvailableDiskSpace(): Long {
        // Returns the bytes usable on the volume that holds the cache directory, not the size of
        // the cache itself.
        return UnityPlayer.currentActivity.cacheDir.usableSpace
    }

    @Unity
    @JvmStatic
    fun GetAvailableMemory(): Long {
        return getAvailableMemory(UnityApplication.mUnityPlayer.context)
    }

    @Unity
    @JvmStatic
    fun GetCellularNetworkDownloadKbps(): Int {
        return AndroidSystem.getCellularNetworkDownloadKbps()
    }

    @Unity
    @JvmStatic
    fun GetCountryCode(): String {
        // Falls back to "US" when the first configured locale has no region.
        return GetLocale().country.ifEmpty { "US" }
    }

    @Unity
    @JvmStatic
    fun GetDeviceName(): String {
        return Pog.getDeviceName(UnityApplication.unityActivity)
    }

    @Unity
    @JvmStatic
    fun GetLanguageCode(): String {
        // Builds a tag such as "en-GB" from language and region, or just "fr" when the region is
        // empty.
        val locale = GetLocale()
        var result = locale.language
        val country = locale.country
        if (country.isNotEmpty()) {
            result += "-$country"
        }
        Log.i(TAG, "Unity requested native system locale. Result: $result")
        return result ?: "en"
    }

    private fun GetLocale(): java.util.Locale {
        // Index 0 is the user's highest-priority locale in the configuration's locale list.
        return UnityPlayer.currentActivity.resources.getConfiguration().locales[0]
    }

    @Unity
    @JvmStatic
    fun GetPrivateCleanMemory(): Int {
        val memInfo = android.os.Debug.MemoryInfo()
        android.os.Debug.getMemoryInfo(memInfo)
        // Debug.MemoryInfo reports these totals in kilobytes, for the calling process only.
        return memInfo.getTotalPrivateClean()
    }

    @Unity
    @JvmStatic
    fun GetPrivateDirtyMemory(): Int {
        val memInfo = android.os.Debug.MemoryInfo()
        android.os.Debug.getMemoryInfo(memInfo)
        return memInfo.getTotalPrivateDirty()
    }

    @Unity
    @JvmStatic
    @JvmOverloads
    fun GetScreenHeight(activity: Activity = UnityPlayer.currentActivity): Int {
        return GetScreenSize(activity).height
    }

    @Unity
    @JvmStatic
    fun GetSupportedAbis(): String {
        // The ABIs are joined in the platform's preference order, for example
        // "arm64-v8a,armeabi-v7a,armeabi".
        return Build.SUPPORTED_ABIS.joinToString(",")
    }

    @Unity
    @JvmStatic
    fun GetThermalStatus(): String {
        return ThermalStatus.INSTANCE.getThermalStatusInfo(UnityApplication.appContext)
    }

    @Unity
    @JvmStatic
    fun GetTotalDiskSpace(): Long {
        return UnityPlayer.currentActivity.cacheDir.totalSpace
    }

    @JvmStatic
    fun IsBluestacksCompatibilityEngine(): Boolean {
        if (isBluestacksCompatibilityEngine == null) {
            // Because of short-circuiting, the GL extension string is read only on an emulator. It
            // comes from the GL context current on the calling thread, so the first call should
            // run where such a context exists.
            isBluestacksCompatibilityEngine = IsEmulator() && GLES20.glGetString(GLES20.GL_EXTENSIONS).contains("ANDROID_EMU_gles_max_version_3_1")
        }
        return isBluestacksCompatibilityEngine!!
    }

    @Unity
    @JvmStatic
    fun IsEmulator(): Boolean {
        if (isEmulator == null) {
            // Checks fingerprint heuristics first. An x86 or x86_64 ABI also marks the device as
            // an emulator, even when the fingerprint looks normal.
            isEmulator = Build.FINGERPRINT.startsWith("unknown") || Build.FINGERPRINT.contains("emulator") || Build.FINGERPRINT.contains(
                "generic"
            ) || Build.FINGERPRINT.contains("vbox")
            val archs = Build.SUPPORTED_ABIS.toList()
            Pog.d(TAG, "IsEmulator() found archs: $archs")
            isEmulator = isEmulator == true || archs.contains("x86") || archs.contains("x86_64")
        }
        return isEmulator!!
    }

    @Unity
    @JvmStatic
    @JvmOverloads
    fun IsMiUI(context: Context = UnityApplication.appContext): Boolean {
        if (isMiui != null) return isMiui!!

        // MIUI is detected by whether the com.miui.securitycenter package is installed. TIRAMISU
        // and later use the PackageInfoFlags overload. A NameNotFoundException yields null, which
        // becomes false.
        val isItMiui = try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    context.packageManager.getPackageInfo(
                        "com.miui.securitycenter",
                        PackageManager.PackageInfoFlags.of(0)
                    )
                }
                else -> {
                    context.packageManager.getPackageInfo("com.miui.securitycenter", 0)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } != null

        isMiui = isItMiui
        return isMiui!!
    }

    @Unity
    @JvmStatic
    fun IsMobileDataEnabled(): Boolean {
        return AndroidSystem.isMobileDataEnabled()
    }

    @JvmStatic
    fun ensureInitGlInfo() {
        IsBluestacksCompatibilityEngine()
    }

    /**
     * The result is cached once, whatever context is passed later.
     */
    fun GetPreferredQualityLevel(context: Context): DeviceQualityLevel {
        if (cachedLevel == null) {
            val archs = Build.SUPPORTED_ABIS.toList()
            if (archs.contains("arm64-v8a") || archs.contains("x86_64")) {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager!!.getMemoryInfo(memoryInfo)
                // Integer division turns bytes into whole megabytes. For example, 6,442,450,944
                // bytes becomes 6144 MB.
                val totalMegabytes = memoryInfo.totalMem / 1024 / 1024
                val apiVersion: Int = Build.VERSION.SDK_INT
                // Example tiers: 2048 MB gives Trash, 2500 MB gives Okay, and 3500 MB on API 30
                // gives Good. 6144 MB on API 28 also gives Good, because API 28 is excluded from
                // Ultra, while 6144 MB on API 29 gives Ultra.
                cachedLevel = when {
                    totalMegabytes > 2048 -> {
                        when {
                            totalMegabytes > 3000 && apiVersion >= 28 -> {
                                when {
                                    totalMegabytes > 4000 && apiVersion != 28 -> DeviceQualityLevel.Ultra
                                    else -> DeviceQualityLevel.Good
                                }
                            }
                            else -> DeviceQualityLevel.Okay
                        }
                    }
                    else -> DeviceQualityLevel.Trash
                }
                Log.d(
                    TAG,
                    "PreferredQualityLevel is $cachedLevel. Device has $totalMegabytes MB memory and android api $apiVersion"
                )
            } else {
                Pog.i(
                    TAG,
                    "GetPreferredQualityLevel() did not find 64-bit arch, prefer trash quality.",
                    "SUPPORTED_ABIS: $archs"
                )
                // A device without a 64-bit ABI gets Trash regardless of memory.
                cachedLevel = DeviceQualityLevel.Trash
                return DeviceQualityLevel.Trash
            }
        }
        return cachedLevel!!
    }


    fun GetScreenSize(activity: Activity): Size {
        val size = Point()
        // peekDecorView returns null if the decor view has not been created yet, so the window's
        // own display is tried first with a null check.
        val window = activity.window.peekDecorView()
        var display = window?.getDisplay()
        if (display == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = activity.display
            } else {
                @Suppress("DEPRECATION")
                display = activity.windowManager.getDefaultDisplay()
            }
        }
        // getRealSize gives the full display size in pixels, including areas covered by system
        // bars.
        display!!.getRealSize(size)
        return Size(size.x, size.y)
    }

    fun GetScreenWidth(activity: Activity): Int {
        return GetScreenSize(activity).width
    }

    fun getAvailableMemory(ctx: Context): Long {
        val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memInfo)
        // availMem is in bytes and covers the whole system, unlike the per-process Debug totals
        // above.
        return memInfo.availMem
    }
}
