package com.oplus.phoneclone.update

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlinx.coroutines.CoroutineScope

/**
 * 软件自更新管理
 */
interface ISelfUpdateManager : ReflectClassNameInstance {

    /**
     * 检查更新
     */
    suspend fun checkUpdate()

    /**
     * 安装更新
     */
    suspend fun installUpdate()

    /**
     * 获取更新信息
     */
    fun getUpdateInfo(): UpdateInfo?

    fun launchTask(scope: CoroutineScope, operate: Int, status: Int)

    /**
     * 重置版本检查信息
     */
    fun reset()

}
