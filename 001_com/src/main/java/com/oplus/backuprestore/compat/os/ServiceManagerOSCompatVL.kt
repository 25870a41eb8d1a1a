/*
 * Looks up a named service binder with the hidden android.os.ServiceManager.getService. Any
 * exception is logged and null is returned in its place.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import android.os.ServiceManager
import com.oplus.backuprestore.common.utils.Logger

class ServiceManagerOSCompatVL : ServiceManagerOSCompat() {
    companion object {
        private const val TAG = "ServiceManagerOSCompatVL"
    }

    override fun getService(serviceName: String): IBinder? {
        return try {
            ServiceManager.getService(serviceName)
        } catch (e: Exception) {
            Logger.d(TAG, "getService exception:$e")
            null
        }
    }
}
