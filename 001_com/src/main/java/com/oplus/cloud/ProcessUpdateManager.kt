package com.oplus.cloud

import android.os.Bundle
import com.heytap.cloud.sdk.backup.BaseBackupService
import com.heytap.cloud.sdk.backup.BaseBackupService.BackupKeys
import com.oplus.backuprestore.common.utils.LogUtils
import transfer.BundleSender

/**
 * Where the cloud filters send the progress of a cloud backup or restore: each report becomes a
 * progress message of the running [BaseBackupService], which hands it to the cloud app's callbacks
 * as (type, module, progress): type the kind of report ([TYPE_PLUGIN_START] ... [TYPE_ALL_END]),
 * module the plugin id it is about (empty at the end), progress the filter's bundle ("state",
 * "maxCount", "completedCount", ...; "is_success" and "is_cancel" at the end).
 */
class ProcessUpdateManager : BundleSender {

    companion object {
        private const val TAG = "ProcessUpdateManager"
        const val TYPE_PLUGIN_START = "plugin_start"
        const val TYPE_PLUGIN_PROGRESS = "plugin_progress"
        const val TYPE_APP_PROGRESS = "app_progress"
        const val TYPE_PLUGIN_END = "plugin_end"
        const val TYPE_ALL_END = "all_end"

        @JvmStatic
        val instance: ProcessUpdateManager by lazy(ProcessUpdateManagerInstance)
    }

    override fun sendPluginStart(data: Bundle) = send(TYPE_PLUGIN_START, data)

    override fun sendPluginProgress(data: Bundle) = send(TYPE_PLUGIN_PROGRESS, data)

    override fun sendAppProgress(data: Bundle) = send(TYPE_APP_PROGRESS, data)

    override fun sendPluginEnd(data: Bundle) = send(TYPE_PLUGIN_END, data)

    override fun sendAllEnd(data: Bundle) = send(TYPE_ALL_END, data)

    private fun send(type: String, data: Bundle) {
        val handler = BaseBackupService.getHandler()
        // A report made while no cloud service is running is dropped with a warning; it is not
        // kept for later.
        if (handler == null) {
            LogUtils.w(TAG, "send $type: no cloud service running")
            return
        }
        handler.obtainMessage(BackupKeys.MSG_PROGRESS).apply {
            this.data.putString(BackupKeys.KEY_TYPE, type)
            // The module is the filter bundle's "type" value, or "" when the bundle has none.
            this.data.putString(BackupKeys.KEY_MODULE, data.getString("type").orEmpty())
            this.data.putBundle(BackupKeys.KEY_PROGRESS, data)
        }.sendToTarget()
    }
}
