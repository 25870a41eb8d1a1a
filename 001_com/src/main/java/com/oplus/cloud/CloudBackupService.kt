package com.oplus.cloud

import android.os.Bundle
import app.backup.util.StoragePaths
import com.heytap.cloud.sdk.backup.BaseBackupService
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.cloud.filter.BackupCloudUIFilter
import com.oplus.cloud.filter.RestoreCloudUIFilter
import processor.CacheManager
import transfer.TransferData
import java.io.File

/**
 * The service the cloud app binds to back up this phone's data to its cloud, or to restore it:
 * onProcessStart runs the plugins through the plugin engine into (or from) the cloud folder of the
 * backup path, with the cloud UI filter of the run reporting the progress to the cloud app
 * ([ProcessUpdateManager]). Its arguments may name the plugins to run ([KEY_PLUGIN_IDS], a string
 * list; all plugins when absent); getConfig([KEY_ROOT_PATH]) tells the folder.
 */
class CloudBackupService : BaseBackupService() {

    companion object {
        private const val TAG = "CloudBackupService"
        const val KEY_PLUGIN_IDS = "plugin_ids"
        const val KEY_ROOT_PATH = "root_path"
        private const val CLOUD_FOLDER = "Cloud"
        private const val SOURCE = "BackupRestore"
    }

    /**
     * Volatile because start, end, cancel and callback death can arrive on different threads.
     */
    @Volatile
    private var processor: CacheManager? = null

    private val rootPath: String
        get() = StoragePaths.getBackupPath() + File.separator + CLOUD_FOLDER

    override fun onProcessStart2(flag: Boolean, bundle: Bundle?) {
        // The path is read once, so the run keeps the same root even if the backup path changes
        // during it.
        val root = rootPath
        val run = object : CacheManager(this@CloudBackupService) {
            override fun getProcessType() = if (flag) TYPE_BACKUP else TYPE_RESTORE

            override fun getSource() = SOURCE

            override fun getRootPath() = root
        }
        // The run is stored before it starts, so a cancel arriving during the run reaches it.
        processor = run
        // Only a missing list means all plugins. An empty list that is given runs no plugins.
        val ids = bundle?.getStringArrayList(KEY_PLUGIN_IDS) ?: run.getPluginList().map { it.uniqueID }
        val filter = if (flag) {
            BackupCloudUIFilter(ProcessUpdateManager.instance)
        } else {
            RestoreCloudUIFilter(ProcessUpdateManager.instance)
        }
        // The filter joins the chain before processData starts the run, so its reports go to
        // ProcessUpdateManager.
        run.getFilterChain().addFilter(filter.getName(), filter)
        LogUtils.i(TAG, "onProcessStart backup=$flag plugins=$ids")
        filter.processData(TransferData(ids), run)
    }

    override fun onProcessEnd2(flag: Boolean) {
        LogUtils.i(TAG, "onProcessEnd $flag")
        // Once the reference is dropped, a later cancel2 has no run to stop.
        processor = null
    }

    override fun cancel2(flag: Boolean) {
        processor?.cancel()
    }

    override fun getConfig2(key: String?, bundle: Bundle?): Bundle = Bundle().apply {
        // Any other key gets an empty bundle.
        if (key == KEY_ROOT_PATH) {
            putString(KEY_ROOT_PATH, rootPath)
        }
    }

    override fun onUploadResult2(bundle: Bundle?): Boolean {
        LogUtils.i(TAG, "onUploadResult $bundle")
        // The upload result is only logged and always accepted.
        return true
    }

    override fun handleCallbackDied() {
        LogUtils.w(TAG, "cloud app gone, stopping the run")
        processor?.cancel()
    }
}
