/*
 * Lists volumes by calling getVolumeList(int, int) on the inherited StorageManager through
 * reflection, passing userId and flags through.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import volume.CallRecordInfo
import com.oplus.backuprestore.common.utils.ReflectUtils

/**
 * Version：M0
 *
 **/
open class StorageManagerCompatVM : StorageManagerCompatVL() {

    override fun queryVolumes(userId: Int, flags: Int): List<CallRecordInfo> {
        // If the call returns null or anything other than a StorageVolume array, as? yields null
        // and an empty array is converted, which gives an empty list.
        val volumes = ReflectUtils.invokeMethod(
            storageManager,
            StorageManager::class.java,
            "getVolumeList",
            arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType),
            arrayOf(userId, flags)
        ) as? Array<StorageVolume> ?: emptyArray()

        return convertVolumes(storageManager, volumes)
    }
}
