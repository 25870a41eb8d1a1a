package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import volume.CallRecordInfo
import volume.VolumeConversions
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * StorageManager 兼容类
 *
 **/
interface IStorageManagerCompat : ReflectClassNameInstance {

    /**
     * 查询所有挂载卷信息
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun queryVolumes(userId: Int, flags: Int): List<CallRecordInfo>


    /**
     * 将系统原始的 StorageVolume 数组转换为项目自定义的 CallRecordInfo 列表。
     * 
     * @param volumes 底层获取到的原始存储卷数组
     * @return 转换后的 CallRecordInfo 列表
     */
    fun convertVolumes(
        storageManager: StorageManager,
        volumes: Array<StorageVolume>
    ): List<CallRecordInfo> = VolumeConversions.convert(this, storageManager, volumes)


}
