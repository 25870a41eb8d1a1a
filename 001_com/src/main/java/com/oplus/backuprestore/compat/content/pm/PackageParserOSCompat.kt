/*
 * Parses an APK by choosing one parser for the current OS at construction and forwarding each
 * getter to it.
 */
package com.oplus.backuprestore.compat.content.pm

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import android.content.pm.ApplicationInfo

/**
 * 解析 apk ，需实例化获取
 */
open class PackageParserOSCompat(apkFilePath: String) : PackageParserCompat() {

    private val apkPath = apkFilePath

    @Volatile
    private var parserImpl: PackageParserCompat = when {
        OSVersionCompat.getInstance().isOsVersion11_3() -> PackageParserOSCompatV113(apkPath)
        AppUtil.isAtLeastR() -> PackageParserOSCompatVQ(apkPath)
        else -> PackageParserOSCompatVL(apkPath)
    }

    /**
     * apk 的包名
     */
    override fun getPackageName(): String? = parserImpl.getPackageName()

    /**
     * apk 的版本名
     */
    override fun getVersionName(): String? = parserImpl.getVersionName()

    /**
     * apk 的版本号
     */
    override fun getVersionCode(): Int = parserImpl.getVersionCode()

    /**
     * apk 的ApplicationInfo
     */
    override fun getApplicationInfo(): ApplicationInfo? = parserImpl.getApplicationInfo()
}
