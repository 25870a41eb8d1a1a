/*
 * Supplies an empty storage environment: every path query returns null, isExternalSdRemoved always
 * returns false, and getStoragePath ignores its id. Callers on this path must therefore treat null
 * as meaning no path is available.
 */
package com.oplus.backuprestore.compat.os

import java.io.File

/**
 * desc   : VL版本的IUsbEnvironmentCompat实现
 * 所有接口均返回空值或false
 */
internal class UsbEnvironmentCompatVL : IUsbEnvironmentCompat {

    /**
     * 获取外部路径
     */
    override fun getExternalPath(): String? =
        null

    /**
     * 获取内部存储目录
     */
    override fun getInternalSdDirectory(): File? =
        null

    /**
     * 获取OTG存储路径
     * @return otg存储路径
     */
    override fun getOtgPaths(): List<String>? =
        null

    /**
     * 判断外置SD卡是否已拔出
     * @return 是否拔出
     */
    override fun isExternalSdRemoved(): Boolean =
        false

    /**
     * 获取外置SD卡路径
     * @return 外置SD卡路径
     */
    override fun getExternalSdDirectory(): File? =
        null

    override fun getStoragePath(storageId: Int): String? = null

}
