/*
 * Returns per-package storage stats, like the 11.3 variant, with the same empty-name check and
 * null-on-error result. The difference is that it calls StorageStatsManager.queryStatsForPackage
 * by name through ReflectUtils. StorageStatsManagerOSCompat chooses this class whenever the OS
 * version is not 11.3.
 */
package com.oplus.backuprestore.compat.app.usage

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.UserHandle
import android.text.TextUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.ixlalor.backuprestore.BackupRestoreApplication as OSO2OSApplication
import java.util.UUID

class StorageStatsManagerOSCompatVO: StorageStatsManagerOSCompat() {

    /**
     * Looked up from the application context at construction, so creating this class needs that
     * context ready.
     */
    private val storageStatsManager: StorageStatsManager = OSO2OSApplication.getAppContext().getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

    override fun queryStats(storageUUID: UUID, packageName: String?, userHandle: UserHandle): StorageStats? {

        // Rejecting null or empty names here means a null packageName never reaches the reflected
        // call.
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.w(TAG, "queryStatsForPackage, pkg is null")
            return null
        }
        var storageStats: StorageStats? = null
        // The type array must list UUID, String and UserHandle in the order of the method
        // signature. The value array must match it position by position. A null result passes
        // through the cast as null.
        try {
            // queryStatsForPackage is called through reflection here
            @Suppress("DEPRECATION")
            storageStats = (ReflectUtils.invokeMethod(storageStatsManager,
                                        "android.app.usage.StorageStatsManager",
                                      "queryStatsForPackage",
                         arrayOf(UUID::class.java, String::class.java, UserHandle::class.java),
                                                arrayOf(storageUUID, packageName, userHandle))
                    as StorageStats?)
        } catch (ex: Exception) {
            // Anything thrown inside the try is logged here and the method returns null. That
            // includes reflection errors and a failed cast.
            LogUtils.w(TAG, "queryStatsForPackage, exception:$ex")
        }
        return storageStats
    }

    companion object {
        private const val TAG = "StorageStatsManagerOSCompatVO"
    }
}
