package com.oplus.backuprestore.common.utils

import app.backup.util.StoragePaths
import java.io.File

/**
 * Names of the app's folders on shared storage.
 */
object StorageUtils {

    /** Name of the app's backup folder ("Backup"), the segment paths are converted from. */
    @JvmStatic
    fun getStorageName(): String = File(StoragePaths.getBackupRoot()).name
}
