package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * StorageVolume 兼容类
 *
 **/
interface IStorageVolumeCompat : ReflectClassNameInstance {

    /**
     * 获取卷的挂载路径
     *
     * @return 卷路径
     */
    fun getPath(volume: StorageVolume): String?

}
