/*
 * Gets the volume list for a user and flags from StorageManagerNative.query and converts it with
 * the inherited StorageManager.
 */
package com.oplus.backuprestore.compat.os.storage

import android.annotation.TargetApi
import android.os.Build
import volume.CallRecordInfo
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.compat.os.storage.StorageManagerNative

@TargetApi(Build.VERSION_CODES.R)
open class StorageManagerCompatV113 : StorageManagerCompatVM() {

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun queryVolumes(userId: Int, flags: Int): List<CallRecordInfo> {
        return try {
            val volumeList = StorageManagerNative.query(userId, flags)
            // A null list makes !! throw. That exception, like any other from the query or the
            // conversion, is rethrown as LocalUnSupportedApiVersionException, so callers get
            // either a list or that exception.
            return convertVolumes(storageManager, volumeList!!)
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
