/*
 * Parses an APK once at construction with the platform PackageParser and serves the version code,
 * version name, package name and application info straight from the parsed package.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.pm.ApplicationInfo
import android.content.pm.PackageParser
import android.os.Build
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File

/**
 * [IPackageParserCompat] -> [PackageParserCompatVL]
 * 使用 [PackageParser] 解析 [mPackageParser]
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
open class PackageParserCompatVL(apkFilePath: String) : IPackageParserCompat {

    private var mPackageParser: PackageParser.Package? = null
    init {
        // Runs during construction, so a parse failure is logged once. Every later getter then
        // sees null, giving -1 for the version code and null for the rest.
        mPackageParser = parsePackage(apkFilePath)
    }


    override fun getVersionCode(): Int = mPackageParser?.mVersionCode ?: -1

    override fun getVersionName(): String? = mPackageParser?.mVersionName

    override fun getPackageName(): String? = mPackageParser?.packageName

    override fun getApplicationInfo(): ApplicationInfo? = mPackageParser?.applicationInfo

    fun parsePackage(apkFilePath: String) : PackageParser.Package? {
        val packageParser: PackageParser? = PackageParser()
        val sourceFile: File? = File(apkFilePath)
        return try {
            // Exceptions from parsing are caught here, logged as errors with the path, and turned
            // into null rather than reaching the getters.
            packageParser?.parsePackage(sourceFile, 0)
        } catch (e : Exception) {
            LogUtils.e(TAG,"init packageParser exception. path:$apkFilePath, e:$e")
            null
        }
    }

    companion object {
        const val TAG = "PackageParserCompatVL"
    }
}
