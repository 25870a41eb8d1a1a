/*
 * Routes APK install, split-APK install and uninstall calls to an OS-specific installer chosen on
 * first use. Each override forwards to that installer and returns false when there is none.
 */
package com.oplus.backuprestore.compat.apkinstall

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat
import java.io.File

/**
 * Picks the installer for the running OS version and delegates to it.
 */
open class ApkInstallerOSCompat : ApkInstallerCompat() {
    @Volatile
    private var osCompat: ApkInstallerOSCompat? = null

    /**
     * Caches the chosen installer in osCompat, so later calls reuse the same instance.
     */
    private fun getOsCompat(): ApkInstallerOSCompat? {
        if (osCompat == null) {
            // Checks run in order, so an OS 11.3 device gets the V113 installer even if it also
            // passes the at-least-P check. Other devices at P or later get VP, and anything older
            // gets VL.
            osCompat = when {
                OSVersionCompat.getInstance().isOsVersion11_3() -> ApkInstallerOSCompatV113(OSO2OSApplication.getAppContext())
                AppUtil.isAtLeastP() -> ApkInstallerOSCompatVP(OSO2OSApplication.getAppContext())
                else -> ApkInstallerOSCompatVL(OSO2OSApplication.getAppContext())
            }
            return osCompat
        } else {
            return osCompat
        }
    }

    override fun installApkFile(
        apkFile: File,
        callback: InstallCallback?,
        platformKey: String?,
        flag: Int
    ): Boolean = getOsCompat()?.installApkFile(apkFile, callback, platformKey, flag) ?: false

    override fun installSplitApks(
        splitApkFileList: List<File>,
        callback: InstallCallback?,
        platformKey: String?
    ): Boolean {
        return getOsCompat()?.installSplitApks(splitApkFileList, callback, platformKey) ?: false
    }

    override fun uninstallPackage(pkgName: String): Boolean =
        getOsCompat()?.uninstallPackage(pkgName) ?: false
}
