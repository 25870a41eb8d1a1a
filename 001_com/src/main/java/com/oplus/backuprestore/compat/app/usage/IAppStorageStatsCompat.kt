package com.oplus.backuprestore.compat.app.usage

import androidx.annotation.WorkerThread
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import e3.AppEntry
import e3.StorageStatsEntry

/**
 *
 * @Description IAppStorageStatsCompat
 */
interface IAppStorageStatsCompat: ReflectClassNameInstance {

    /**
     * 查询所有App的缓存大小，耗时操作，需在子线程调用
     *
     * @param apps 待查询的app部分信息，计算耗时与[apps] 成正比
     * @param callback 可监听每次计算app缓存的时间
     */
    @WorkerThread
    fun queryAllAppStats(apps: List<AppEntry>, callback: ((appStats: StorageStatsEntry, costTime:Long) -> Unit)? = null): List<StorageStatsEntry>

    /**
     * 获取指定App的缓存大小，耗时操作，需在子线程调用
     *
     * @param callback 可监听每次计算app缓存的时间
     */
    @WorkerThread
    fun queryAppStats(packageName: String?, uid: Int, callback: ((appStats: StorageStatsEntry, costTime:Long) -> Unit)? = null): StorageStatsEntry?
}
