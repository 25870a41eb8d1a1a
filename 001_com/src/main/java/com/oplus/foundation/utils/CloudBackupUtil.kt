package com.oplus.foundation.utils

import android.content.Context
import android.content.Intent
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * The vendor cloud app's full backup: phone clone can send the user there to restore a phone from
 * its cloud backup.
 */
object CloudBackupUtil {

    private const val TAG = "CloudBackupUtil"
    const val CLOUD_PACKAGE = "com.heytap.cloud"
    private const val EXTRA_SOURCE = "source"
    private const val EXTRA_FROM_BOOT_GUIDE = "from_boot_guide"
    private const val EXTRA_NEW_TASK = "new_task"

    /**
     * True when the cloud app is installed, enabled and can be opened.
     */
    @JvmStatic
    fun isCloudBackupSupported(): Boolean =
        launchIntent(BackupRestoreApplication.getAppContext()) != null

    /**
     * Opens the cloud app for a restore, telling it where the user came from ([source], the setup
     * wizard when [fromBootGuide]); in its own task when [newTask]. False when it cannot be opened.
     */
    @JvmStatic
    fun startCloudRestore(context: Context, fromBootGuide: Boolean, source: String, newTask: Boolean): Boolean {
        // A null launch intent means the cloud app is missing, disabled or has no launcher
        // activity, so no extras are set and the call returns false.
        val intent = launchIntent(context) ?: return false
        intent.putExtra(EXTRA_SOURCE, source)
            .putExtra(EXTRA_FROM_BOOT_GUIDE, fromBootGuide)
            .putExtra(EXTRA_NEW_TASK, newTask)
        // The new-task extra only informs the cloud app; this flag is what actually starts it in a
        // task of its own.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A start that throws is logged and reported as false instead of reaching the caller.
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            LogUtils.w(TAG, "startCloudRestore: $e")
            false
        }
    }

    /**
     * Whether the cloud app syncs this phone's data: only when it is there to do so.
     */
    @JvmStatic
    fun isCloudSyncOn(): Boolean = isCloudBackupSupported()

    /**
     * A null context gives null, so isCloudBackupSupported reports false before the application
     * context exists.
     */
    private fun launchIntent(context: Context?): Intent? =
        context?.packageManager?.getLaunchIntentForPackage(CLOUD_PACKAGE)
}
