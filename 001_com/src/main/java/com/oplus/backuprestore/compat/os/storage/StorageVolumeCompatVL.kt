/*
 * Reads a volume's path by calling getPath on android.os.storage.StorageVolume through reflection.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.ReflectUtils

/**
 * StorageVolume 兼容类
 *
 **/
class StorageVolumeCompatVL : IStorageVolumeCompat {
    override fun getPath(volume: StorageVolume): String? {
        val path = ReflectUtils.invokeMethod(
            volume,
            "android.os.storage.StorageVolume",
            "getPath"
        )
        // Any result that is not a String, null included, is returned as null.
        return if (path is String) {
            path
        } else {
            null
        }
    }
}
