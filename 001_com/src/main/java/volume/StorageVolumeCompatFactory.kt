/*
 * Returns a new storage volume implementation on each create call: the V113 one when the vendor OS
 * version check passes, the VL one in every other case.
 */
package volume

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.storage.IStorageVolumeCompat
import com.oplus.backuprestore.compat.os.storage.StorageVolumeCompatV113
import com.oplus.backuprestore.compat.os.storage.StorageVolumeCompatVL

/**
 * Picks the storage volume implementation for the running OS version.
 */
object StorageVolumeCompatFactory {

    @JvmStatic
    fun create(): IStorageVolumeCompat =
        if (OSVersionCompat.getInstance().isOsVersion11_3()) StorageVolumeCompatV113() else StorageVolumeCompatVL()
}
