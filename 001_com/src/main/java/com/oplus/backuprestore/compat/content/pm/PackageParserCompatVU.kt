/*
 * Reads APK metadata through the wrapper PackageParser, parsing the file anew on every getter call
 * instead of keeping a result. Four getter calls therefore parse the file four times.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.content.pm.PackageParser
import java.io.File

class PackageParserCompatVU(private val apkFilePath: String) : IPackageParserCompat {
    override fun getVersionCode(): Int {
        // On success, the return inside runCatching exits getVersionCode directly. onFailure and
        // getOrElse run only when parsing throws, yielding -1 after an error log.
        return kotlin.runCatching {
            val pp = PackageParser().parsePackage(File(apkFilePath), 0,false)
            return pp.versionCode
        }.onFailure {
            LogUtils.e(TAG,"getPackageName ${it.message}")
        }.getOrElse { -1 }
    }

    override fun getVersionName(): String? {
        // Follows the same pattern as getVersionCode, except that a failure yields null through
        // getOrNull.
        return kotlin.runCatching {
            val pp = PackageParser().parsePackage(File(apkFilePath), 0,false)
            return pp.versionName
        }.onFailure {
            LogUtils.e(TAG,"getPackageName ${it.message}")
        }.getOrNull()
    }

    override fun getPackageName(): String? {
        return kotlin.runCatching {
            val pp = PackageParser().parsePackage(File(apkFilePath), 0,false)
            return pp.packageName
        }.onFailure {
            LogUtils.e(TAG,"getPackageName ${it.message}")
        }.getOrNull()
    }

    override fun getApplicationInfo(): ApplicationInfo? {
        return kotlin.runCatching {
            val pp = PackageParser().parsePackage(File(apkFilePath), 0,false)
            return pp.applicationInfo
        }.onFailure {
            LogUtils.e(TAG,"getPackageName ${it.message}")
        }.getOrNull()
    }

    companion object {
        const val TAG = "PackageParserCompatVU"
    }
}
