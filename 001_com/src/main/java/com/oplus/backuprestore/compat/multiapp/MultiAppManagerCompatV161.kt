/*
 * Answers multi-app (clone user) questions for backup and restore by calling OplusMultiAppManager,
 * and measures per-user app storage through the platform StorageStatsManager and
 * AppStorageStatsCompat. The application context, the StorageStatsManager and the storage volume
 * UUID are each built on first use and then shared by later calls. getUserIds builds on
 * getMultiAppInfos, and isMultiAppInstalled builds on getMultiAppPackages. Each public query
 * catches its own failures, logs them and returns an empty, null, false or zero-size fallback
 * instead of throwing.
 */
package com.oplus.backuprestore.compat.multiapp

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.storage.StorageManager
import android.util.Log
import androidx.annotation.RequiresApi
import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.app.usage.AppStorageStatsCompat
import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.multiapp.OplusMultiAppManager
import java.util.UUID
import appinfo.AppStorageInfo

class MultiAppManagerCompatV161 : MultiAppManagerCompatV113() {

    /**
     * Resolved once from the application on first access; the storage lazies below go through it.
     */
    private val appContextLazy: Lazy<Context> = lazy { provideAppContext() }

    private val storageStatsManagerLazy: Lazy<StorageStatsManager> = lazy { createStorageStatsManager() }

    /**
     * The lazy caches a null result too, so a device with no storage volume at the first query is
     * never checked again.
     */
    private val storageUuidLazy: Lazy<UUID?> = lazy { resolveStorageUuid() }

    private fun getStorageUuid(): UUID? = storageUuidLazy.value

    fun getStorageStatsManager(): StorageStatsManager = storageStatsManagerLazy.value

    private fun getAppContext(): Context = appContextLazy.value

    private fun provideAppContext(): Context = BaseApplication.getAppContext()

    private fun createStorageStatsManager(): StorageStatsManager =
        getAppContext().getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

    // UUID of the first storage volume, the default UUID when that volume has none,
    // or null when there is no volume at all
    private fun resolveStorageUuid(): UUID? {
        val storageManager = getAppContext().getSystemService(Context.STORAGE_SERVICE) as? StorageManager
        return storageManager?.storageVolumes
            ?.takeIf { it.isNotEmpty() }
            ?.let { volumes ->
                val uuidString = volumes[0].uuid
                if (uuidString.isNullOrEmpty()) StorageManager.UUID_DEFAULT else UUID.fromString(uuidString)
            }
    }

    companion object {
        const val TAG = "MultiAppV161"
    }

    override fun getUserIds(): List<Int> {
        return runCatching {
            // Duplicate user ids collapse while first-seen order is kept; infos with user ids 999,
            // 999, 888 give [999, 888].
            getMultiAppInfos()
                .map { it.userId }
                .toSet()
                .toList()
        }.onFailure { e ->
            Log.e(TAG, "getUserIds failed", e)
        }.getOrElse { emptyList() }
    }

    override fun getStorageStats(userId: Int, pkg: String): StorageStats? {
        return when {
            // Below Android O there is no query and the result is always null.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> null
            else -> getStorageUuid()?.let { uuid ->
                runCatching<StorageStats?> {
                    // Stats come from the first volume's UUID for the given user's handle. The
                    // result is null when no UUID resolved or when the query throws.
                    getStorageStatsManager().queryStatsForPackage(
                        uuid,
                        pkg,
                        UserHandleCompat.getInstance().createUserHandle(userId)
                    )
                }.onFailure { e ->
                    Log.w(TAG, "queryStatsForPackage $pkg userId:$userId exception: ${e.message}")
                }.getOrNull()
            }
        }
    }

    override fun isUserAvailable(userId: Int): Boolean {
        return runCatching {
            OplusMultiAppManager.getInstance().isMultiAppUserId(userId)
        }.onFailure { e ->
            Log.e(TAG, "isMultiAppUserId failed for userId: $userId", e)
        }.getOrElse { false }
    }

    override fun getMultiAppName(userId: Int, pkg: String): String {
        return runCatching {
            // A null alias and a failed call both give an empty name.
            OplusMultiAppManager.getInstance().getMultiAppAlias(pkg, userId) ?: ""
        }.onFailure { e ->
            Log.e(TAG, "getMultiAppAlias failed for userId: $userId, pkg: $pkg", e)
        }.getOrElse { "" }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun getMultiAppSizes(
        multiAppMap: HashMap<String, MutableList<Int>>,
        context: Context
    ): HashMap<String, MutableList<Pair<Int, Long>>> {
        val multiAppSizeMap: HashMap<String, MutableList<Pair<Int, Long>>> = HashMap()
        // One runCatching covers the whole loop, so a throw drops the current package and all
        // later ones. With packages a and b where b throws, only a's sizes are returned.
        runCatching {
            multiAppMap.forEach { (pkg, list) ->
                val pairList: MutableList<Pair<Int, Long>> = mutableListOf()
                list.forEach { userId ->
                    val multiAppStats = AppStorageStatsCompat.getInstance().getAppStorageStats(pkg, userId)
                    // A missing stats result counts as size 0 rather than dropping the user from
                    // the list.
                    val multiAppSize = multiAppStats?.totalSize ?: 0L
                    pairList.add(Pair(userId, multiAppSize))
                }
                multiAppSizeMap[pkg] = pairList.toMutableList()
            }
        }.onFailure { e ->
            LogUtils.e(TAG, "queryMultiAppList:exception: $e")
        }
        return multiAppSizeMap
    }

    override fun getMultiAppPackages(userId: Int, type: Int): MutableList<String> {
        return runCatching {
            // A null list from the manager becomes an empty mutable list.
            OplusMultiAppManager.getInstance().getMultiAppList(userId, type)?.toMutableList() ?: mutableListOf()
        }.onFailure { e ->
            Log.e(
                TAG,
                "getMultiAppList failed for userId: $userId, type: $type",
                e
            )
        }.getOrElse { mutableListOf() }
    }

    override fun isMultiAppInstalled(pkg: String, userId: Int, state: Int): Boolean {
        var ret = -1
        return runCatching {
            // The state is passed on as the list type. getMultiAppPackages catches its own errors,
            // so a failed lookup shows up here as false.
            ret = if (getMultiAppPackages(userId, state).contains(pkg)) 1 else 0
            Log.d(
                TAG,
                "isMultiAppInstalled userId: $userId, pkg: $pkg, state: $state resultCode $ret"
            )
            // The package is installed for the user only when the result code is exactly 1; any
            // other code, including the initial -1, gives false.
            ret == 1
        }.onFailure { e ->
            Log.e(
                TAG, "isMultiAppInstalled failed for userId: $userId, pkg: $pkg, state: $state " +
                        "resultCode $ret",
                e
            )
        }.getOrElse {
            // On failure the answer keeps the code set before the throw. It stays false when the
            // lookup itself never completed.
            ret == 1
        }
    }

    override fun getMultiAppInfos(): MutableList<AppStorageInfo> = runCatching {
        val result = mutableListOf<AppStorageInfo>()
        // Each user info becomes an AppStorageInfo of its id and user handle. A null list yields
        // an empty result.
        OplusMultiAppManager.getInstance().multiAppUserInfoList?.forEach { info ->
            result.add(
                AppStorageInfo(
                    info.id,
                    info.userHandle
                )
            )
        }
        result
    }.onFailure { e ->
        Log.e(TAG, "getMultiAppUserInfoList failed", e)
    }.getOrDefault(mutableListOf())

    override fun getUserIdsForPackage(pkg: String): MutableList<Int> = runCatching {
        // Returns whatever getMultiAppUids gives for the package as a mutable list, or an empty
        // list when that is null or the call fails.
        OplusMultiAppManager.getInstance().getMultiAppUids(pkg)?.toMutableList() ?: mutableListOf()
    }.onFailure { e ->
        Log.e(TAG, "getMultiAppUids failed for pkg: $pkg", e)
    }.getOrDefault(mutableListOf())
}
