package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 *   当前类为兼容反射类
 */
interface IUsbEnvironmentCompat : ReflectClassNameInstance {
    /**
     * Results are nullable, so callers must handle storage being absent or unresolved.
     */
    fun getUsbStorageName(): String?

    fun getUsbStorageDirectory(): File?


    fun getUsbStoragePaths(): MutableList<String>?

    fun isUsbStorageMounted(): Boolean

    fun getUsbDirectory(): File?

    fun getUsbStorageNameForUser(user: Int):String?
}
