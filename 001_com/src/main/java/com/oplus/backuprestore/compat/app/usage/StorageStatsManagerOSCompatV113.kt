/*
 * Returns per-package storage stats by calling StorageStatsManager.queryStatsForPackage directly.
 * StorageStatsManagerOSCompat chooses this class when the OS version check reports 11.3.
 */
package com.oplus.backuprestore.compat.app.usage

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.UserHandle
import android.text.TextUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.ixlalor.backuprestore.BackupRestoreApplication as OSO2OSApplication
import java.util.UUID

class StorageStatsManagerOSCompatV113: StorageStatsManagerOSCompat() {

    /**
     * Looked up from the application context at construction, so the application context must
     * already be available when this class is created.
     */
    private val storageStatsManager: StorageStatsManager = OSO2OSApplication.getAppContext().getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

    override fun queryStats(storageUUID: UUID, packageName: String?, userHandle: UserHandle): StorageStats? {

        // A null or empty package name returns null without a query, so the !! below cannot throw.
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.w(TAG, "queryStatsForPackage, pkg is null")
            return null
        }
        var storageStats: StorageStats? = null
        // Any exception from the query is logged and turned into a null result. This includes
        // NameNotFoundException for an unknown package.
        try {
            @Suppress("DEPRECATION")
            storageStats = (storageStatsManager.queryStatsForPackage(storageUUID, packageName!!, userHandle))
        } catch (ex: Exception) {
            LogUtils.w(TAG, "queryStatsForPackage, exception:$ex")
        }
        return storageStats
    }

    companion object {
        private const val TAG = "StorageStatsManagerOSCompatV113"
    }
}
