/*
 * Forwards binder lookups to the implementation ServiceManagerCompatFactory.create() supplies
 * unless another is passed in.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder

/**
 *   当前类为兼容代理类
 */
class ServiceManagerCompatProxy(private val compat: IServiceManagerCompat = ServiceManagerCompatFactory.create()) :
    IServiceManagerCompat {
    override fun getService(serviceName: String): IBinder? {
        return compat.getService(serviceName)
    }
}
