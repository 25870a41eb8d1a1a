/*
 * Returns a storage volume's path through an implementation chosen once by OS version:
 * StorageVolumeOSCompatV113 when isOsVersion11_3() holds, else the reflection-based
 * StorageVolumeOSCompatVL. The chosen object is cached in mDelegate, and a missing delegate yields
 * null.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.compat.os.OSVersionCompat

internal open class StorageVolumeOSCompat : StorageVolumeCompat() {

    @Volatile
    private var mDelegate: StorageVolumeOSCompat? = null

    // Picks the implementation matching the running OS version
    private fun getDelegate(): StorageVolumeOSCompat? {
        if (mDelegate == null) {
            mDelegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                StorageVolumeOSCompatV113()
            } else {
                StorageVolumeOSCompatVL()
            }
        }
        return mDelegate
    }

    override fun getPath(volume: StorageVolume): String? {
        return getDelegate()?.getPath(volume)
    }
}
