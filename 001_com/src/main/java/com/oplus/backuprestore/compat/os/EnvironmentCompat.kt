/*
 * Provides one shared instance that forwards the per-user external storage lookup to a proxy
 * created by class name, so callers never touch the version-specific classes.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 * 当前类为兼容代理类
 */
class EnvironmentCompat(private val proxy: IEnvironmentCompat) :
    IEnvironmentCompat {

    companion object {
        @JvmStatic
        fun getInstance(): EnvironmentCompat {
            return EnvironmentCompatHolder.instance
        }
    }

    /**
     * Kotlin initializes this holder on first access, so the reflective creation and cast run
     * once, at the first getInstance call.
     */
    private object EnvironmentCompatHolder {
        val proxy: IEnvironmentCompat =
            ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.os.EnvironmentCompatProxy") as IEnvironmentCompat

        val instance = EnvironmentCompat(proxy)
    }
    override fun getUserExternalStorageDirectory(userId: Int): File? {
        return proxy.getUserExternalStorageDirectory(userId)
    }
}
