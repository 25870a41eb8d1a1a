package com.oplus.foundation.utils

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Names of applications for the lists: the label an installed package shows.
 */
object AppNameResolver {
    private const val TAG = "AppNameResolver"

    /**
     * The label of [packageName] on this phone; null when the row ([id]) names no package or the
     * package is not installed.
     */
    @JvmStatic
    fun pkg2Name(id: String, packageName: String?, context: Context): String? {
        // A null or empty package gives null without asking the PackageManager.
        if (packageName.isNullOrEmpty()) {
            return null
        }
        return try {
            val pm = context.packageManager
            // loadLabel falls back to the package name when the app has no label.
            pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // The id only goes to the log.
            LogUtils.d(TAG, "pkg2Name: $id, $packageName not installed")
            null
        }
    }
}
