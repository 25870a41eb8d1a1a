/*
 * Contract for locating storage: internal and external SD directories, OTG paths, a path by
 * storage id, and whether external SD is removed.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 *   当前类为兼容反射类
 */
interface IUsbEnvironmentCompat : ReflectClassNameInstance {
    fun getExternalPath(): String?

    fun getInternalSdDirectory(): File?


    fun getOtgPaths(): List<String>?

    fun isExternalSdRemoved(): Boolean

    fun getExternalSdDirectory(): File?

    fun getStoragePath(storageId: Int): String?
}
