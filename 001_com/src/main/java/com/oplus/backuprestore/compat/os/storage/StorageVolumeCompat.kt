/*
 * Provides one shared IStorageVolumeCompat that forwards every call to a proxy created by class
 * name through ReflectClassNameInstance.
 */
package com.oplus.backuprestore.compat.os.storage

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * StorageVolume 兼容工厂类
 *
 **/
class StorageVolumeCompat(private val proxy: IStorageVolumeCompat) : IStorageVolumeCompat by proxy {

    companion object {
        /**
         * The JVM initializes this holder once, on the first getInstance call. If the created
         * object is not an IStorageVolumeCompat, the cast throws during that initialization.
         */
        private object StorageVolumeCompatHolder {

            // 外部实现的代理类
            val proxy = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.os.storage.StorageVolumeCompatProxy"
            ) as IStorageVolumeCompat

            val default = StorageVolumeCompat(proxy)
        }


        @JvmStatic
        fun getInstance(): StorageVolumeCompat {
            return StorageVolumeCompatHolder.default
        }

    }
}
