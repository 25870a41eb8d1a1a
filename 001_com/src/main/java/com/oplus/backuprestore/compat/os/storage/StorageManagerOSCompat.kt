/*
 * Forwards volume queries to one of three implementations: StorageManagerOSCompatV113 when
 * isOsVersion11_3() holds, otherwise StorageManagerOSCompatVM when AppUtil.isAtLeastM() is true,
 * and StorageManagerOSCompatVL if not. The choice is cached in mDelegate. A null result becomes an
 * empty array.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.os.OSVersionCompat

internal open class StorageManagerOSCompat : StorageManagerCompat() {

    @Volatile
    private var mDelegate: StorageManagerOSCompat? = null

    // Picks the implementation matching the running OS version
    private fun getDelegate(): StorageManagerOSCompat? {
        if (mDelegate == null) {
            mDelegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                StorageManagerOSCompatV113()
            } else {
                // For example, with isOsVersion11_3() false and isAtLeastM() true, the VM variant
                // is stored and passes userId and flag on. With both false, the VL variant ignores
                // them.
                if (AppUtil.isAtLeastM()) {
                    StorageManagerOSCompatVM()
                } else {
                    StorageManagerOSCompatVL()
                }
            }
        }
        return mDelegate
    }

    override fun getVolumes(userId: Int, flag: Int): Array<StorageVolume?> {
        return getDelegate()?.getVolumes(userId, flag) ?: emptyArray()
    }
}
