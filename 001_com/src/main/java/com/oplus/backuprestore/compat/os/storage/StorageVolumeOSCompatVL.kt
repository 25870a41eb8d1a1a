/*
 * Calls StorageVolume.getPath() reflectively on the given volume. A null or non-String result
 * comes back as null.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

internal class StorageVolumeOSCompatVL : StorageVolumeOSCompat() {
    override fun getPath(volume: StorageVolume): String? {
        return ReflectionUtils.invokeMethod(
            obj = volume,
            className = "android.os.storage.StorageVolume",
            methodName = "getPath"
        ) as? String
    }
}
