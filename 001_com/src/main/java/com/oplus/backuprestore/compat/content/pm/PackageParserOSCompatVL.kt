/*
 * Parses an APK with the platform PackageParser when constructed. Each getter answers from the
 * parsed package, or from null if parsing failed.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageParser
import com.oplus.backuprestore.common.utils.Logger
import java.io.File

/**
 * 使用针对此API 的指定版本进行解析
 */
open class PackageParserOSCompatVL(apkFilePath: String) : PackageParserCompat() {

    companion object {
        private const val TAG = "PackageParserOSCompatVL"
    }

    /**
     * Parsing runs during construction, so a bad path only logs a warning. Every getter then
     * returns null, or -1 for the version code.
     */
    private var parsedPackage = parsePackage(apkFilePath)

    private fun parsePackage(packageFilePath: String): PackageParser.Package? {
        val parser = PackageParser()
        val file = File(packageFilePath)
        return try {
            // Flags 0 asks for a plain parse with no optional flags.
            parser.parsePackage(file, 0)
        } catch (e: Exception) {
            Logger.w(TAG, "init packageParser exception. path:$packageFilePath, e:$e")
            null
        }
    }

    /**
     * apk 的包名
     */
    override fun getPackageName() = parsedPackage?.packageName

    /**
     * apk 的版本名
     */
    override fun getVersionName() = parsedPackage?.mVersionName

    /**
     * apk 的版本号
     */
    override fun getVersionCode() = parsedPackage?.mVersionCode ?: -1

    /**
     * apk 的ApplicationInfo
     */
    override fun getApplicationInfo() = parsedPackage?.applicationInfo
}
