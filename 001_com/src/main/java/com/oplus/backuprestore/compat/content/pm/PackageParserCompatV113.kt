/*
 * Parses an APK once with PackageParserNative and reads the version code, version name, package
 * name and application info from the returned object by reflective field lookup. Each getter
 * catches its own exceptions, logs a warning with the path and returns -1 or null instead.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.pm.ApplicationInfo
import android.os.Build
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.compat.content.pm.PackageParserNative
import java.io.File

/**
 * [IPackageParserCompat] -> [PackageParserCompatV113]
 * 通过反射读取 [mPackageParserV113] 的字段
 */
@TargetApi(Build.VERSION_CODES.Q)
class PackageParserCompatV113(val apkFilePath: String) : IPackageParserCompat {

    /**
     * Holds the parse result as Any and stays null when parsing throws. Each getter then fails on
     * its !! assertion, and its catch turns that into the fallback value.
     */
    private var mPackageParserV113 : Any? = try {
        PackageParserNative.parsePackage(File(apkFilePath), 0, false)
    } catch (e : Exception) {
        LogUtils.w(TAG,"parsePackage exception. path:$apkFilePath, e:$e")
        null
    }

    override fun getVersionCode(): Int {
        var result : Int = -1
        try {
            // A null field value also maps to -1, so -1 means either a failed lookup or no value.
            result =  (ReflectUtils.getFieldValue(mPackageParserV113!!, VERSION_CODE_FIELD, Integer.TYPE) as Int?) ?: -1
        } catch (e : Exception) {
            LogUtils.w(TAG, "get versionCode exception. path:$apkFilePath, e:$e")
        }
        return result
    }

    override fun getVersionName(): String? = try {
        ReflectUtils.getFieldValue(mPackageParserV113!!, VERSION_NAME_FIELD, String::class.java) as String?
    } catch (e : Exception) {
        LogUtils.w(TAG, "get versionName exception. path:$apkFilePath, e:$e")
        null
    }

    override fun getPackageName(): String? = try {
        ReflectUtils.getFieldValue(mPackageParserV113!!, PACKAGE_NAME_FIELD, String::class.java)  as String?
    } catch (e : Exception) {
        LogUtils.w(TAG, "get pkgName exception. path:$apkFilePath, e:$e")
        null
    }

    override fun getApplicationInfo(): ApplicationInfo? = try {
        ReflectUtils.getFieldValue(mPackageParserV113!!, APPLICATION_INFO_FIELD, ApplicationInfo::class.java) as ApplicationInfo?
    } catch (e : Exception) {
        LogUtils.w(TAG, "get AppInfo exception. path:$apkFilePath, e:$e")
        null
    }

    companion object {
        const val TAG = "PackageParserCompatV113"
        /**
         * Field names looked up on the parsed object: VERSION_NAME_FIELD and VERSION_CODE_FIELD
         * use the m prefix, while the other two do not.
         */
        const val VERSION_NAME_FIELD = "mVersionName"
        const val VERSION_CODE_FIELD = "mVersionCode"
        const val PACKAGE_NAME_FIELD = "packageName"
        const val APPLICATION_INFO_FIELD = "applicationInfo"
    }
}
