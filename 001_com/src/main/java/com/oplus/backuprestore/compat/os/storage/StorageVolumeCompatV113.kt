/*
 * Reads a volume's mount path through StorageVolumeNative.getPath.
 */
package com.oplus.backuprestore.compat.os.storage

import android.annotation.TargetApi
import android.os.Build
import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.compat.os.storage.StorageVolumeNative

/**
 * StorageVolume 兼容类
 *
 **/
@TargetApi(Build.VERSION_CODES.R)
class StorageVolumeCompatV113 : IStorageVolumeCompat {

    companion object {
        private const val TAG = "StorageVolumeCompatV113"
    }

    override fun getPath(volume: StorageVolume): String? {
        return try {
            // Any Exception is logged as a warning and becomes null, so callers must treat a null
            // result as a failed lookup.
            StorageVolumeNative.getPath(volume)
        } catch (e: Exception) {
            LogUtils.w(TAG, "getPath exception:$e")
            null
        }
    }

}
