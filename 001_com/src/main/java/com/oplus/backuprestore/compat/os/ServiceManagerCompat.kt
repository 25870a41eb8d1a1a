/*
 * Provides one shared instance that forwards system service binder lookups by name to a proxy
 * created by class name.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *   当前类为兼容代理类
 */
class ServiceManagerCompat(private val proxy: IServiceManagerCompat) : IServiceManagerCompat {

    companion object {
        @JvmStatic
        fun getInstance(): ServiceManagerCompat {
            return ServiceManagerCompatHolder.instance
        }
    }

    /**
     * Kotlin initializes this holder on first access, so the reflective creation and cast run only
     * once, at the first getInstance call.
     */
    private object ServiceManagerCompatHolder {
        val proxy: IServiceManagerCompat =
            ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.os.ServiceManagerCompatProxy") as IServiceManagerCompat

        val instance = ServiceManagerCompat(proxy)
    }
    override fun getService(serviceName: String): IBinder? {
        return proxy.getService(serviceName)
    }
}
