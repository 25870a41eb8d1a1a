/*
 * Picks the installer implementation for the running device, checking the newest platform first so
 * that the first true condition wins. For example, a device that passes isAtLeastV gets VV, even
 * though the T check would also be true. Every branch is built with the application context.
 */
package com.oplus.backuprestore.compat.apkinstall

import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

object ApkInstallerFactory {
    fun create(): IApkInstallerCompat {
        // The U check, based on the OS version, sits between two SDK checks, and 11.3 is tested
        // only after the T check fails. Anything below P gets VL.
        val compatApi = when {
            DeviceUtils.isAtLeastV() -> {
                ApkInstallerCompatVV(SdkCompatO2OSApplication.appContext)
            }

            OSVersionCompat.getInstance().isOsVersionUOrLater() -> {
                ApkInstallerCompatVU(SdkCompatO2OSApplication.appContext)
            }

            DeviceUtils.isAtLeastT() -> {
                ApkInstallerCompatVT(SdkCompatO2OSApplication.appContext)
            }

            OSVersionCompat.getInstance().isOsVersion11_3() -> {
                ApkInstallerCompatV113(SdkCompatO2OSApplication.appContext)
            }

            DeviceUtils.isAtLeastP() -> {
                ApkInstallerCompatVP(SdkCompatO2OSApplication.appContext)
            }

            else -> {
                ApkInstallerCompatVL(SdkCompatO2OSApplication.appContext)
            }
        }
        return compatApi
    }
}
