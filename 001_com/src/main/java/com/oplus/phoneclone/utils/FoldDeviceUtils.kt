/*
 * Decides whether a fold-screen value should be restored after a migration. It combines the
 * caller's result with the paired device's Android version and a ROM check on both devices.
 */
package com.oplus.phoneclone.utils

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.utils.DeviceBrandHelper
import kotlin.jvm.JvmStatic

/**
 * 折叠屏设备工具类
 */
object FoldDeviceUtils {
    const val TAG = "FoldDeviceUtils"

    /**
     * 迁移后是否需要恢复折叠屏的值
     */
    @JvmStatic
    fun shouldRestoreFoldValue(result: Boolean): Boolean {
        val oldVersion = DeviceBrandHelper.getPairedVersion().androidVersion
        val oldIsNewerOS = oldVersion >= 35
        val isCustomRom = (DeviceUtilCompat.getInstance().let {
            it.isCustomRom
        } && (DeviceBrandHelper.getVersion().phoneType == DeviceBrandHelper.getPairedVersion().phoneType))
        LogUtils.d(TAG, "restoreFoldValueAfterRestore $result, $oldIsNewerOS, $isCustomRom")
        // Returns true only when all three hold: result is true, the paired device reports
        // androidVersion 35 or higher, and the local device is a custom ROM with the same
        // phoneType as the paired one. A paired androidVersion of 34 gives false.
        return result && oldIsNewerOS && isCustomRom
    }
}
