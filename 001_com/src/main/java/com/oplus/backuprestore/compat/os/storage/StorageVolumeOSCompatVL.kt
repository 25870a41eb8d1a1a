package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.ReflectionUtils

internal class StorageVolumeOSCompatVL : StorageVolumeOSCompat() {
    override fun getPath(volume: StorageVolume): String? {
        // Reflection errors are not caught here and reach the caller; only a non-String result
        // becomes null.
        return ReflectionUtils.invoke<Any>(
            `object` = volume,
            clazz = "android.os.storage.StorageVolume",
            method = "getPath"
        ) as? String
    }
}
