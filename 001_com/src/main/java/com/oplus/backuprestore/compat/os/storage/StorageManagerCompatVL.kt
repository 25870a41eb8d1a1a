/*
 * Serves as the base StorageManager compat: it holds the system StorageManager and lists volumes
 * by calling its getVolumeList method through reflection, without user or flag arguments.
 */
package com.oplus.backuprestore.compat.os.storage

import android.content.Context
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import volume.CallRecordInfo
import volume.VolumeConversions
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

/**
 * Version：L0
 *
 **/
open class StorageManagerCompatVL : IStorageManagerCompat {

    /**
     * Fetched from the application context when each instance is built; subclasses reuse it for
     * their own queries and conversions.
     */
    val storageManager: StorageManager =
        ((SdkCompatO2OSApplication.appContext.getSystemService(Context.STORAGE_SERVICE)) as StorageManager)

    override fun convertVolumes(
        storageManager: StorageManager,
        volumes: Array<StorageVolume>
    ): List<CallRecordInfo> = VolumeConversions.convert(this, storageManager, volumes)

    override fun queryVolumes(userId: Int, flags: Int): List<CallRecordInfo> {
        // userId and flags are ignored here. A result that is null or not a StorageVolume array
        // becomes an empty array, so the method returns an empty list instead of failing.
        val volumes = ReflectUtils.invokeMethod(
            storageManager,
            StorageManager::class.java.name,
            "getVolumeList"
        ) as? Array<StorageVolume> ?: emptyArray()

        return convertVolumes(storageManager, volumes)
    }

}
