/*
 * Holds one installed app's install and update times plus its dangerous requested permissions with
 * their grant state, and writes them out as MessagePack. The secondary constructor builds the
 * permission list from a PackageInfo by pairing each requested permission with its flags, keeping
 * names the caller's predicate marks dangerous, and sorting by name. pack emits six values per app
 * in a fixed order that a reader must follow: name, system flag, both times, granted names, then
 * denied names.
 */
package com.torvozo.app_detector

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.msgpack.core.MessagePacker

data class AppInfo(
    val app: ApplicationInfo,
    val firstInstallTime: Long,
    val lastUpdateTime: Long,
    val dangerousPermissions: List<Pair<String, Boolean>>,
) {
    /**
     * zip stops at the shorter list, so when requestedPermissionsFlags is null the pairs are empty
     * and no permissions are kept.
     */
    constructor(
        app: ApplicationInfo,
        packageInfo: PackageInfo,
        permissionIsDangerous: (name: String) -> Boolean
    ) : this(
        app,
        packageInfo.firstInstallTime,
        packageInfo.lastUpdateTime,
        (packageInfo.requestedPermissions.orEmpty().zip(
            packageInfo.requestedPermissionsFlags?.toList()
                .orEmpty()
        ))
            .filter { permissionIsDangerous(it.first) }
            // Names are kept without the "android.permission." prefix
            .map { it.first.removePrefix("android.permission.") to ((it.second and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) }
            .sortedWith { lhs, rhs -> lhs.first.compareTo(rhs.first) }
    )

    /**
     * Only package name and lastUpdateTime decide equality and hash, so records differing just in
     * install time or permissions compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppInfo

        if (app.packageName != other.app.packageName) return false
        if (lastUpdateTime != other.lastUpdateTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = app.packageName.hashCode()
        result = 31 * result + lastUpdateTime.hashCode()
        return result
    }

    inline val packageName get() = app.packageName

    /**
     * Either flag counts, so a preinstalled app that was later updated still reports true.
     */
    fun isSystemApp() = app.flags.and(ApplicationInfo.FLAG_SYSTEM) != 0 || app.flags.and(
        ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
    ) != 0

    fun pack(packer: MessagePacker) {
        packer.packString(packageName)
        // 0xc3 for a system app, 0xc2 otherwise
        packer.packBoolean(isSystemApp())
        packer.packLong(firstInstallTime)
        packer.packLong(lastUpdateTime)

        // For [("CAMERA", true), ("READ_CONTACTS", false)] this packs "CAMERA" then
        // "READ_CONTACTS"; a side with no entries packs an empty string.
        packer.packString(dangerousPermissions.filter { it.second }
            .joinToString(",") { it.first })
        packer.packString(dangerousPermissions.filter { !it.second }
            .joinToString(",") { it.first })
    }
}
