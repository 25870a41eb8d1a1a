/*
 * Looks up a named service binder with c.a. An exception is logged and yields null instead of
 * propagating.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.compat.e.c

class ServiceManagerOSCompatV113 : ServiceManagerOSCompat() {
    companion object {
        private const val TAG = "ServiceManagerOSCompatV113"
    }

    override fun getService(serviceName: String): IBinder? {
        return try {
            c.a(serviceName)
        } catch (e: Exception) {
            Logger.d(TAG, "getService exception:$e")
            null
        }
    }
}
