/*
 * Reads the volume list through the wrapper StorageManager built around the inherited system
 * StorageManager; userId and flags are not used.
 */
package com.oplus.backuprestore.compat.os.storage

import volume.CallRecordInfo
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.os.storage.StorageManager

/**
 *
 * Version：U0
 *
 **/
class StorageManagerCompatVU : StorageManagerCompatV113() {

    companion object {
        private const val TAG = "StorageManagerCompatVU"
    }

    override fun queryVolumes(userId: Int, flags: Int): List<CallRecordInfo> {
        // Any Throwable, including the !! on a null list, is logged and gives an empty list, so
        // unlike its V113 parent this override never throws.
        return try {
            val volumeList = StorageManager(storageManager).volumeList
            convertVolumes(storageManager, volumeList!!)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getVolumeList ${e.message}")
            ArrayList()
        }
    }

}
