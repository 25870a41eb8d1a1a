/*
 * Gets the volume path from b.a. Any Exception is logged at debug level, and the method returns
 * null instead of throwing.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.compat.e.a.b

internal class StorageVolumeOSCompatV113 : StorageVolumeOSCompat() {
    override fun getPath(volume: StorageVolume): String? {
        return try {
            b.a(volume)
        } catch (e: Exception) {
            Logger.d(TAG, "getPath exception:$e")
            null
        }
    }

    companion object {
        private const val TAG = "StorageVolumeOSCompatV113"
    }
}
