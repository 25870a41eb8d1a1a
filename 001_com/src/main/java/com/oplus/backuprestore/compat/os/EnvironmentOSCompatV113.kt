/*
 * Gets the per-user external storage directory through a_2.b(userId).a(). Any exception is logged
 * and turned into a null result.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.compat.e.a_2
import java.io.File

class EnvironmentOSCompatV113 : EnvironmentOSCompat() {
    companion object {
        private const val TAG = "EnvironmentOSCompatV113"
    }

    override fun getExternalStorageDirectory(userId: Int): File? {
        return try {
            a_2.b(userId).a()
        } catch (e: Exception) {
            Logger.d(TAG, "getExternalStorageDirectory exception:$e")
            null
        }
    }
}
