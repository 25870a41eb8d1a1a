/*
 * Contract for fetching a system service binder by name, with null when no binder is returned.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *   当前类为兼容反射类
 */
interface IServiceManagerCompat : ReflectClassNameInstance {
    fun getService(serviceName: String): IBinder?
}
