/*
 * Default proxy for PathConvertCompat: convertPath returns its input unchanged, while
 * replacePackageDir swaps every case-sensitive occurrence of a fixed legacy package directory for
 * the running app's package directory, both slash-wrapped and built lazily.
 */
package com.oplus.backuprestore.compat.pathconvert

import com.oplus.backuprestore.compat.OSCompatH2O2Application
import java.io.File

/**
 * Default path convert proxy, returns paths unchanged.
 */
class PathConvertCompatProxy : IPathConvertCompat {

    private val legacyPackageDir by lazy {
        File.separator + "com.coloros.backuprestore" + File.separator
    }
    private val packageDir by lazy {
        File.separator + OSCompatH2O2Application.appContext.packageName + File.separator
    }

    fun replacePackageDir(path: String): String {
        return path.replace(legacyPackageDir, packageDir, false)
    }

    override fun convertPath(oldPath: String): String {
        return oldPath
    }
}
