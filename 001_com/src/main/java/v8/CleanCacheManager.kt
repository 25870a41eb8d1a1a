package v8

import android.content.Context
import app.backup.util.StoragePaths
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.FileUtils
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File

/**
 * Deletes what transfers leave in the app's cache folders (tar files and copied app data).
 */
class CleanCacheManager private constructor(val context: Context) {

    /** Deletes the tar and app-data cache folders with everything in them. */
    fun clearCache() {
        // Each folder is deleted on its own. A failed delete is only logged, and the rest are
        // still tried.
        listOf(
            StoragePaths.getTarCachePath(),
            StoragePaths.getTarPath(),
            StoragePaths.getTargetTarPath(),
            StoragePaths.getCloneCachePath()
        ).forEach { path ->
            val deleted = FileUtils.deleteFileOrFolder(File(path))
            LogUtils.d(TAG, "clearCache $path deleted:$deleted")
        }
    }

    companion object {
        private const val TAG = "CleanCacheManager"

        /**
         * Made on first use with the application context, so the singleton holds no screen's
         * context.
         */
        private val instance by lazy { CleanCacheManager(BackupRestoreApplication.getAppContext()) }

        @JvmStatic
        fun getCleanCacheHelper(): CleanCacheManager = instance
    }
}
