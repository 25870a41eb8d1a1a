/*
 * Picks one IAppOpsManagerCompat implementation from device and OS version checks, falling back to
 * AppOpsManagerCompatVL when none match.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 按设备/系统版本创建对应的 IAppOpsManagerCompat 实现，条件均不满足时使用 AppOpsManagerCompatVL。
 *
 * @see IAppOpsManagerCompat
 */
fun createAppOpsManagerCompat(): IAppOpsManagerCompat {
    // Order matters: a device passing both isAtLeastV and isAtLeastQ gets AppOpsManagerCompatVV,
    // since only the first true branch is used.
    return when {
        DeviceUtils.isAtLeastV() -> AppOpsManagerCompatVV()
        OSVersionCompat.getInstance().isOsVersionUOrLater() -> AppOpsManagerCompatVU()
        OSVersionCompat.getInstance().isOsVersion11_3() -> AppOpsManagerCompatV113()
        DeviceUtils.isAtLeastQ() -> AppOpsManagerCompatVQ()
        else -> AppOpsManagerCompatVL()
    }
}
