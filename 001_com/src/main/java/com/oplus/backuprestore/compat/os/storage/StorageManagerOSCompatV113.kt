/*
 * Gets the volume list for userId and flag from a.a and returns it unchanged.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.compat.e.a.a

internal class StorageManagerOSCompatV113 : StorageManagerOSCompat() {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getVolumes(userId: Int, flag: Int): Array<StorageVolume?> {
        return try {
            a.a(userId, flag)
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
