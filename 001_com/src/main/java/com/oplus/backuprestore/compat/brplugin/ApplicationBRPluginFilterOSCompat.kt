/*
 * Answers plugin-filter queries with fixed results and looks up app labels and icons through
 * PackageManagerCompat. The name check filters no package, while the per-user and per-flag checks
 * report every package as filtered. Display decisions fall back to the caller's default, and no
 * plugin path is given.
 */
package com.oplus.backuprestore.compat.brplugin

import android.graphics.drawable.Drawable
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

class ApplicationBRPluginFilterOSCompat : ApplicationBRPluginFilterCompat() {

    companion object {
        private const val TAG = "ApplicationBRPluginFilterOSCompat"
    }

    override fun isFiltered(pkgName: String?): Boolean {
        return false
    }

    override fun isFilteredForUser(pkgName: String?, userId: Int): Boolean {
        return true
    }

    override fun isFilteredByFlags(pkgName: String?, flags: Int, userId: Int): Boolean {
        return true
    }

    override fun shouldShow(pkgName: String?, isSystem: Boolean, defaultValue: Boolean): Boolean {
        return defaultValue
    }

    override fun getPluginPath(pkgName: String): String? {
        return null
    }

    override fun getAppLabel(pkgName: String?): String {
        if (pkgName == null) {
            Logger.d(TAG, "getAppLabelCompat, null pkgName")
            return ""
        }
        // A null pkgName is logged and yields an empty label, and a lookup that returns null also
        // becomes an empty string, so callers never receive null here.
        return PackageManagerCompat.get().getAppLabel(pkgName) ?: ""
    }

    override fun getAppIcon(pkgName: String?): Drawable? {
        if (pkgName == null) {
            Logger.d(TAG, "getAppIconCompat, null pkgName")
            return null
        }
        // Unlike the label, a missing icon is passed on as null.
        return PackageManagerCompat.get().getAppIcon(pkgName)
    }
}
