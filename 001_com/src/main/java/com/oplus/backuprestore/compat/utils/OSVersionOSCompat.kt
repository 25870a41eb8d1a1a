/*
 * Reports the OS version from OplusBuild, caching the version code and ROM version name so each is
 * read once. isOsVersion11_3 and isOsVersionHigher both combine isOplusRom with that code against
 * a fixed threshold of 22.
 */
package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.os.OplusBuild

class OSVersionOSCompat : OSVersionCompat() {

    /**
     * A Throwable from getOplusOSVERSION is logged and cached as 0, so both version checks stay
     * false for the life of this instance.
     */
    private val oplusVersionLazy: Lazy<Int> = lazy {
        try {
            OplusBuild.getOplusOSVERSION()
        } catch (e: Throwable) {
            Logger.w(TAG, "getOplusOSVERSION, e:$e")
            // 获取失败时为0
            0
        }
    }

    private val romVersionLazy: Lazy<String> = lazy {
        if (isOsVersion11_3()) {
            SystemPropertiesCompat.getInstance().getStringOrEmpty("ro.build.version.oplusrom")
        } else ""
    }

    /**
     * 是否为22或以上版本
     */
    override fun isOsVersion11_3(): Boolean {
        // Example: code 22 passes this check but fails isOsVersionHigher, which needs 23 or more.
        return AppUtil.isOplusRom() && getOsVersionCode() >= 22
    }


    /**
     * 是否为22以上版本
     */
    override fun isOsVersionHigher(): Boolean {
        return AppUtil.isOplusRom() && getOsVersionCode() > 22
    }

    /**
     * 版本号
     */
    override fun getOsVersionCode() = getOplusVersion()

    /**
     * 版本名
     */
    override fun getOsVersionName(): String = getRomVersion()

    private fun getOplusVersion(): Int = oplusVersionLazy.value

    private fun getRomVersion(): String = romVersionLazy.value

    companion object {
        private const val TAG = "OSVersionOSCompat"
    }
}
