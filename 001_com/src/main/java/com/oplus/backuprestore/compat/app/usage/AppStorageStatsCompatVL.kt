package com.oplus.backuprestore.compat.app.usage

import e3.AppEntry
import e3.StorageStatsEntry

/**
 * App storage stats before Android O, which has no storage stats service: every app reads as
 * using no storage.
 */
open class AppStorageStatsCompatVL : IAppStorageStatsCompat {

    /**
     * Every app gets a bare entry, in input order, and the callback sees each with a cost of 0 ms.
     */
    override fun queryAllAppStats(
        apps: List<AppEntry>,
        callback: ((appStats: StorageStatsEntry, costTime: Long) -> Unit)?
    ): List<StorageStatsEntry> = apps.map { app ->
        StorageStatsEntry(app.pkgName, app.uid).also { callback?.invoke(it, 0L) }
    }

    /**
     * A null package name gives null without calling the callback. first() always finds the entry,
     * since one app in gives one entry out.
     */
    override fun queryAppStats(
        packageName: String?,
        uid: Int,
        callback: ((appStats: StorageStatsEntry, costTime: Long) -> Unit)?
    ): StorageStatsEntry? = packageName?.let { queryAllAppStats(listOf(AppEntry(it, uid)), callback).first() }

    /**
     * Sizes as the system reported them; a negative figure counts as 0.
     */
    protected open fun adjustStats(stats: StorageStatsEntry): StorageStatsEntry = stats.copy(
        app = stats.app.coerceAtLeast(0L),
        data = stats.data.coerceAtLeast(0L),
        cache = stats.cache.coerceAtLeast(0L)
    )
}
