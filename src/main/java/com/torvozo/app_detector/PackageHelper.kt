/*
 * Collects launchable installed apps with their dangerous permissions and exposes them as
 * MessagePack bytes in a direct ByteBuffer. getInstalledAppsInfo fetches applications and
 * permission-bearing packages, drops apps without a launch intent, pairs each app with its
 * PackageInfo by package name, and orders newest installs first. Danger is judged from the
 * permission's protection level, memoized within one call. getInstalledAppsInfoBuffer packs an
 * array header followed by each app. getMetaData separately reads this app's own manifest
 * meta-data.
 */
package com.torvozo.app_detector

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Build
import android.os.Bundle
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import org.msgpack.core.MessagePack
import java.nio.ByteBuffer

fun ApplicationInfo.isLaunchable(packageManager: PackageManager) =
    packageManager.getLaunchIntentForPackage(packageName) != null

@SuppressLint("QueryPermissionsNeeded")
fun Context.getInstalledAppsInfo(): List<AppInfo> {
    val packageManager = packageManager
    // API 33 and up takes flag objects; older releases take the int overloads.
    val (appList, packageList) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0)) to
                packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
    } else {
        @Suppress("DEPRECATION")
        packageManager.getInstalledApplications(0) to
                @Suppress("DEPRECATION")
                packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
    }

    appList.removeAll { !it.isLaunchable(packageManager) }
    // Shared across all apps in this call, so each permission name is looked up once.
    val dangerousPermMemo = mutableMapOf<String, Boolean>()
    return appList.map {
        // first throws NoSuchElementException if no package matches; the result is sorted by
        // firstInstallTime descending.
        AppInfo(
            it,
            packageList.first { pi -> pi.packageName == it.packageName }) { name ->
            dangerousPermMemo.getOrPut(name) { isDangerousAndroidPermission(name) }
        }
    }.sortedWith { lhs, rhs ->
        rhs.firstInstallTime.compareTo(lhs.firstInstallTime)
    }
}

fun Context.getMetaData(): Bundle? {
    val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getApplicationInfo(
            applicationContext.packageName,
            PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        packageManager.getApplicationInfo(
            applicationContext.packageName,
            PackageManager.GET_META_DATA
        )
    }
    // Null when the manifest declares no meta-data.
    return appInfo.metaData
}

/**
 * JvmOverloads adds an argument-free overload that uses UnityApplication.appContext.
 */
@Unity
@JvmOverloads
fun getInstalledAppsInfoBuffer(context: Context = UnityApplication.appContext): ByteBuffer {
    val list = context.getInstalledAppsInfo()
    val bytes = MessagePack.newDefaultBufferPacker().use { packer ->
        packer.packArrayHeader(list.size)
        list.forEach {
            it.pack(packer)
        }
        packer.toByteArray()
    }
    // After put the position equals the capacity and the buffer is not rewound.
    val buffer = ByteBuffer.allocateDirect(bytes.size)
    buffer.put(bytes)
    return buffer
}

fun Context.isDangerousAndroidPermission(permissionName: String): Boolean {
    // Names outside this prefix, such as app-defined permissions, return false without a lookup.
    if (!permissionName.startsWith("android.permission.")) {
        return false
    }

    return isDangerousPermission(permissionName)
}

fun Context.isDangerousPermission(permissionName: String): Boolean {
    try {
        val permissionInfo = packageManager.getPermissionInfo(permissionName, 0)
        // From P onward, protection holds the base level alone. Before that, the base level is
        // masked out of protectionLevel.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionInfo.protection == PermissionInfo.PROTECTION_DANGEROUS
        } else {
            @Suppress("DEPRECATION")
            (permissionInfo.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // A permission the system does not know counts as not dangerous.
        return false
    }
}
