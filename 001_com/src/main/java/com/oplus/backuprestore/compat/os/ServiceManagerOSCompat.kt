/*
 * Looks up a system service binder by name through an implementation chosen once by
 * isOsVersion11_3 and cached. Null comes back when the lookup fails.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder

open class ServiceManagerOSCompat : ServiceManagerCompat() {
    @Volatile
    private var delegate: ServiceManagerOSCompat? = null

    private fun getDelegate(): ServiceManagerOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            ServiceManagerOSCompatV113()
        } else {
            ServiceManagerOSCompatVL()
        }.also {
            delegate = it
        })
    }

    override fun getService(serviceName: String): IBinder? {
        return getDelegate()?.getService(serviceName)
    }
}
