package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * Storage manager facade: forwards to the proxy created by class name, which picks the
 * implementation for the running OS version.
 */
class StorageManagerCompat(private val proxy: IStorageManagerCompat) : IStorageManagerCompat by proxy {

    companion object {
        @JvmStatic
        fun getInstance(): StorageManagerCompat = Holder.instance

        /**
         * Loaded by name on the first getInstance; the class must implement IStorageManagerCompat,
         * or the cast throws ClassCastException.
         */
        private object Holder {
            val proxy = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.os.storage.StorageManagerCompatProxy"
            ) as IStorageManagerCompat
            /**
             * Every interface call is delegated to the proxy.
             */
            val instance = StorageManagerCompat(proxy)
        }
    }

    /**
     * The volumes [userId] sees.
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getVolumeList(userId: Int, flags: Int): Array<StorageVolume> =
        queryVolumes(userId, flags).map { it.volume }.toTypedArray()
}
