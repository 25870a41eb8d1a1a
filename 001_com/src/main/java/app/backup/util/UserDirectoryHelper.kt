package app.backup.util

import java.io.File

/**
 * Where each user's shared storage is: beside the owner's (e.g. /storage/emulated/0), under the
 * user's id.
 */
object UserDirectoryHelper {

    /** The shared-storage root of [userId], e.g. /storage/emulated/10. */
    @JvmStatic
    fun getUserRootPath(userId: Int): String {
        // The owner's root is taken to be the user-0 folder, so its parent holds every user's
        // folder.
        val ownerRoot = File(StoragePaths.getDefaultUserRootPath())
        return File(ownerRoot.parentFile, userId.toString()).path
    }
}
