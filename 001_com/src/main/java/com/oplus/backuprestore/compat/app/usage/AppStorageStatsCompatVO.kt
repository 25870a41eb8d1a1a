/*
 * Queries per-package storage sizes (app, data and cache bytes) through StorageStatsManager on one
 * storage volume, on Android O and later. The volume UUID is resolved once, from the first volume
 * StorageManager lists, and every query uses it. queryAllAppStats sorts the apps, queries each
 * one, passes each entry through adjustStats from the parent class, and reports it to an optional
 * callback. queryAppStats wraps a single package into a one-element list and reuses that batch
 * path.
 */
package com.oplus.backuprestore.compat.app.usage

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.os.UserHandleCompat
import e3.AppEntry
import e3.StorageStatsEntry
import java.util.UUID

/**
 * @Description 对外使用的StorageStatsCompat类
 */
@RequiresApi(Build.VERSION_CODES.O)
class AppStorageStatsCompatVO : AppStorageStatsCompatVL() {

    private val context: Context = BaseApplication.getAppContext()

    private val storageStatsManager: StorageStatsManager =
        context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

    /**
     * Lazy, so the volume lookup runs at the first query; the result, including null, is then kept
     * for the life of this object.
     */
    private val storageUuidLazy = lazy {
        resolveStorageUuid()
    }

    fun getStorageUuid(): UUID? {
        return storageUuidLazy.value
    }

    override fun queryAllAppStats(
        apps: List<AppEntry>,
        callback: ((StorageStatsEntry, Long) -> Unit)?
    ): List<StorageStatsEntry> {
        // Results and callback calls follow sortKey order, not the order of the input list.
        val sortedApps = apps.sortedBy { it.sortKey }
        // With no resolved UUID nothing is queried, the callback is never called and an empty list
        // is returned.
        return getStorageUuid()?.let { uuid ->
            val startTime = SystemClock.elapsedRealtime()
            sortedApps.map { app ->
                val pkg = app.pkgName
                val uid = app.uid
                var stats: StorageStats? = null
                // A failure for one package is logged and the loop goes on, so one bad package
                // does not end the batch.
                try {
                    val userHandle = UserHandleCompat.getInstance().createUserHandle(uid)
                    stats = storageStatsManager.queryStatsForPackage(
                        uuid, pkg, userHandle
                    )
                } catch (e: Exception) {
                    LogUtils.w(
                        TAG, "queryAppStatsForPackage $pkg occur exception:${e.message}"
                    )
                }
                val appStats = adjustStats(
                    if (null != stats) {
                        StorageStatsEntry(
                            pkgName = pkg,
                            uid = uid,
                            app = stats.appBytes,
                            data = stats.dataBytes,
                            cache = stats.cacheBytes
                        )
                    } else {
                        // Fallback holding only package and uid, so the result list is as long as
                        // the input list.
                        StorageStatsEntry(pkg, uid)
                    }
                )
                callback?.invoke(
                    appStats,
                    SystemClock.elapsedRealtime() - startTime
                )
                appStats
            }.apply {
                LogUtils.d(
                    TAG,
                    "queryAllAppStatsForPackage apps size:${apps.size}, result size:$size",
                )
            }
        } ?: emptyList()
    }

    /**
     * 查询指定的App信息
     */
    override fun queryAppStats(
        packageName: String?,
        uid: Int,
        callback: ((StorageStatsEntry, Long) -> Unit)?
    ): StorageStatsEntry? {
        // A null package name returns null without querying; otherwise the result is null only
        // when no UUID could be resolved.
        return packageName?.let {
            queryAllAppStats(listOf(AppEntry(it, uid)), callback).firstOrNull()
        }
    }

    private fun resolveStorageUuid(): UUID? {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
        // A missing service or an empty volume list gives null, which turns every later query into
        // an empty result.
        return storageManager?.storageVolumes?.takeIf {
            it.isNotEmpty()
        }?.let {
            val storageUuid = it[0].uuid
            // A null or empty volume uuid maps to the default internal storage UUID; any other
            // value is parsed by UUID.fromString.
            if (storageUuid.isNullOrEmpty()) {
                StorageManager.UUID_DEFAULT
            } else {
                UUID.fromString(storageUuid)
            }
        }
    }

    companion object {
        const val TAG = "AppStorageStatsCompatVO"
    }
}
