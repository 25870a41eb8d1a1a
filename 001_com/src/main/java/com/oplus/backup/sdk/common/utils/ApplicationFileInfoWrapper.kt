package com.oplus.backup.sdk.common.utils

/**
 * Where an app's files are backed up from and restored to, as a backup plugin reports them.
 */
class ApplicationFileInfoWrapper {
    var mPackageName: String? = null

    /** The app's folder under Android/data that is backed up. */
    var mAndroidDataFolder: String? = null

    /** Where that folder goes on the new phone. */
    var mAndroidDataTargetFolder: String? = null

    override fun toString(): String =
        "ApplicationFileInfoWrapper(pkg=$mPackageName, dataFolder=$mAndroidDataFolder, target=$mAndroidDataTargetFolder)"
}
