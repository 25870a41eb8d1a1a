/*
 * Sends storage-stats queries to an implementation chosen by OS version. OSVersionCompat reporting
 * 11.3 selects the direct-call variant, and any other version selects the reflection variant. The
 * choice is made on the first query and reused by later ones.
 */
package com.oplus.backuprestore.compat.app.usage

import android.app.usage.StorageStats
import android.os.UserHandle
import com.oplus.backuprestore.compat.os.OSVersionCompat
import java.util.UUID

open class StorageStatsManagerOSCompat: StorageStatsManagerCompat() {

    @Volatile
    private var delegate: StorageStatsManagerOSCompat? = null

    /**
     * The two subclasses override queryStats without calling super, so only a plain
     * StorageStatsManagerOSCompat builds a delegate here.
     */
    private fun syncDelegate(): StorageStatsManagerOSCompat? {
        if (delegate == null) {
            delegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                StorageStatsManagerOSCompatV113()
            } else {
                StorageStatsManagerOSCompatVO()
            }
        }
        return delegate
    }

    override fun queryStats(storageUUID: UUID, packageName: String?, userHandle: UserHandle): StorageStats? {
        return syncDelegate()?.queryStats(storageUUID, packageName, userHandle)
    }
}
