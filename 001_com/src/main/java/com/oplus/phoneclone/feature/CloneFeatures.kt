package com.oplus.phoneclone.feature

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * Which applications' data a transfer can carry.
 */
object CloneFeatures {

    /**
     * Whether the data of the package can be cloned: it is installed on this phone and lets its
     * data be backed up.
     */
    @JvmStatic
    fun isSupported(context: Context, packageName: String?): Boolean {
        // Null or empty names are refused without asking the package manager.
        if (packageName.isNullOrEmpty()) return false
        val info = try {
            context.packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // Not installed for this user.
            return false
        }
        // Apps that forbid backup are left out.
        return info.flags and ApplicationInfo.FLAG_ALLOW_BACKUP != 0
    }
}
