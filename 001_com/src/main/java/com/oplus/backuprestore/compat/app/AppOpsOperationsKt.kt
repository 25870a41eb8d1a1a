package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/**
 * 将 AppOps 模式应用到目标应用。
 *
 * 委托 [IAppOpsManagerCompat.setAppOpsMode] 执行，首个参数 isDefaultOpen 为
 * !DeviceUtilCompat.getInstance().isNewDeviceFlow。
 *
 * @param compat 与当前系统版本匹配的 IAppOpsManagerCompat 实现
 * @param uid 应用 UID
 * @param op AppOps 操作码
 * @param pkgName 目标应用包名
 * @param mode AppOps 模式
 */
fun applyAppOpsMode(
    compat: IAppOpsManagerCompat,
    uid: Int,
    op: Int,
    pkgName: String,
    mode: Int
) {
    // The new-device flow turns default-open off; every other flow passes true.
    val isDefaultOpen = !DeviceUtilCompat.getInstance().isNewDeviceFlow
    compat.setAppOpsMode(isDefaultOpen, uid, op, pkgName, mode)
}

/**
 * 供 Java 调用的兼容入口，行为与 [applyAppOpsMode] 一致。
 */
@JvmName("applyAppOpsModeCompat")
fun applyAppOpsModeCompat(
    compat: IAppOpsManagerCompat,
    uid: Int,
    op: Int,
    packageName: String,
    mode: Int
) = applyAppOpsMode(compat, uid, op, packageName, mode)
