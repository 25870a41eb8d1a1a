package com.oplus.backuprestore.common.utils

import android.content.Context
import android.os.UserHandle
import android.os.UserManager
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * Ids of the storage areas (users) whose files are scanned besides the internal storage: the
 * current user's other profiles and the multi-app space, whose storage is /storage/emulated/<id>.
 */
object StorageVolumeIds {

    /** User id of the multi-app (app clone) space. */
    private const val MULTI_APP_USER_ID = 999

    /** The other profiles of the current user (e.g. a work profile) and the multi-app space. */
    @JvmStatic
    fun getAllIds(): List<Int> {
        // A LinkedHashSet drops duplicate ids and keeps the profile order, with the multi-app id
        // last.
        val ids = LinkedHashSet<Int>()
        val userManager = BackupRestoreApplication.getAppContext()
            .getSystemService(Context.USER_SERVICE) as? UserManager
        // Without a UserManager, only the multi-app id is returned.
        userManager?.userProfiles?.forEach { ids.add(it.identifier) }
        // The current user is removed even when listed, since the internal storage is scanned
        // separately.
        ids.remove(UserHandle.myUserId())
        // Always added, whether or not that user exists on the device.
        ids.add(MULTI_APP_USER_ID)
        return ids.toList()
    }

    /**
     * The ids whose storage older OS versions expose as device-encrypted: the multi-app space only.
     */
    @JvmStatic
    fun getAllIdsForDE(): List<Int> = listOf(MULTI_APP_USER_ID)
}
