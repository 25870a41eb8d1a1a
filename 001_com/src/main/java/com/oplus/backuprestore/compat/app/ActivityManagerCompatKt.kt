/*
 * Picks one IActivityManagerCompat implementation from device and OS version checks, falling back
 * to ActivityManagerCompatVL when none match.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 按设备/系统版本创建对应的 IActivityManagerCompat 实现，条件均不满足时使用 ActivityManagerCompatVL。
 *
 * @see com.oplus.backuprestore.compat.app.IActivityManagerCompat
 */
fun createActivityManagerCompat(): IActivityManagerCompat {
    // Branches are tried top to bottom and the first true one wins, so a device passing both
    // isAtLeastV and isOsVersionUOrLater gets ActivityManagerCompatVV.
    return when {
        DeviceUtils.isAtLeastV() -> ActivityManagerCompatVV()
        OSVersionCompat.getInstance().isOsVersionUOrLater() -> ActivityManagerCompatVU()
        OSVersionCompat.getInstance().isOsVersion11_3() -> ActivityManagerCompatV113()
        DeviceUtils.isAtLeastQ() -> ActivityManagerCompatVQ()
        else -> ActivityManagerCompatVL()
    }
}
