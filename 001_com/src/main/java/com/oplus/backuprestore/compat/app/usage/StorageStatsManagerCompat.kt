/*
 * Holds one shared StorageStatsManagerCompat, created on first use from a class name through
 * ReflectClassNameInstance.newInstance and kept afterwards. Callers reach it through getInstance
 * and then call queryStats, which subclasses implement.
 */
package com.oplus.backuprestore.compat.app.usage

import android.app.usage.StorageStats
import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.UUID

abstract class StorageStatsManagerCompat: ReflectClassNameInstance {

    companion object {

        @Volatile
        private var instance: StorageStatsManagerCompat? = null

        @JvmStatic
        fun getInstance(): StorageStatsManagerCompat {
            // If newInstance gives null, the !! here throws instead of returning a null compat
            // object.
            return loadInstance()!!
        }

        private fun loadInstance(): StorageStatsManagerCompat? {
            if (instance == null) {
                // The class is named by a string, so renaming or moving
                // StorageStatsManagerOSCompat breaks this lookup at run time.
                instance = ReflectClassNameInstance.newInstance(
                    "com.oplus.backuprestore.compat.app.usage.StorageStatsManagerOSCompat"
                ) as StorageStatsManagerCompat?
            }
            return instance
        }
    }

    abstract fun queryStats(storageUUID: UUID, packageName: String?, userHandle: UserHandle): StorageStats?
}
