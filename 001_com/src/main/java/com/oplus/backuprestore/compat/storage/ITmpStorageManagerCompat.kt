package com.oplus.backuprestore.compat.storage

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * description : 临时存储域兼容接口，实现类通过反射调用 OplusStorageManager
 */
interface ITmpStorageManagerCompat : ReflectClassNameInstance {

    /**
     * 挂载应用临时存储域
     *
     * @param mountPoint 临时存储域路径
     * @param userId    用户Id
     * @param flags     挂载标志
     *
     * @return int
     */
    fun mountTmpStorage(mountPoint: String, userId: Int, flags: Int): Int

    /**
     * 判断设备是否支持 mountTmpStorage 方法
     * @return 临时存储域挂载能力的支持情况
     */
    fun isSupported(): Boolean

    /**
     * 卸载应用临时存储域
     *
     * @param mountPoint 临时存储域路径
     * @param userId 用户Id
     *
     * @return boolean
     */
    fun unmountTmpStorage(mountPoint: String, userId: Int): Boolean
}
