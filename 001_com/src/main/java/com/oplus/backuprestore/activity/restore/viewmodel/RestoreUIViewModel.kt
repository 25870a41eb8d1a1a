package com.oplus.backuprestore.activity.restore.viewmodel

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.media.SettingsHelper
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig
import com.ixlalor.backup.sdk.v2.host.BRPluginProxy
import com.ixlalor.backup.sdk.v2.host.BRPluginSource
import com.ixlalor.backup.sdk.v2.host.listener.BRListener
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper
import com.ixlalor.backup.sdk.v2.host.process.BREngine
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.ixlalor.changeover.OPChangeOverSuccessActivity
import com.ixlalor.changeover.oldphone.ChangeOverBackupActivity
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.TransferCallback
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.helper.DataHelper
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.utils.ApplicationUtils
import java.io.File

/**
 * State of the local restore screen: the items chosen to restore and the backup folder they come
 * from. It runs the restore through the plugin engine, one plugin per chosen type, and hands the
 * engine's reports to the progress list as [TransferCallback] bundles, and its end to [restoreEnd].
 */
class RestoreUIViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "RestoreUIViewModel"
        private const val BR_TYPE_RESTORE = 1
        private const val STATE_RESTORING = 2
        private const val STATE_RESTORED = 4
        private const val STATE_CANCELED = 8
        private const val STATE_FAILED = 10
        private const val TYPE_APPS = ChangeOverBackupActivity.TYPE_APPLICATION
    }

    /**
     * Only the DataItem entries are restored; dataItems drops any others.
     */
    var selectDataItemList: List<Parcelable> = emptyList()
    var sharedSelectedData: SharedSelectedData? = null

    /** The packages of the chosen apps, whose APKs the backup keeps in its apps folder. */
    var selectPackages: List<String> = emptyList()

    /** The restore's end: true when every chosen type was restored. */
    val restoreEnd = MutableLiveData<Boolean>()

    private val mainHandler = Handler(Looper.getMainLooper())
    private var engine: BREngine? = null

    val dataItems: ArrayList<DataItem>
        get() = ArrayList(selectDataItemList.filterIsInstance<DataItem>())

    /**
     * Starts restoring the chosen types from the folder, once; reports go to [callback] on the
     * main thread.
     */
    fun startRestore(callback: TransferCallback) {
        // Later calls, such as one from a recreated view, are ignored while this engine lives.
        if (engine != null) return
        val app = getApplication<Application>()
        // With no folder name, the root is the backup path itself.
        val folder = sharedSelectedData?.folderName.orEmpty()
        // A folder given by its whole path (a phone clone receive folder) is taken as it is.
        val root = folder.takeIf { File(it).isAbsolute } ?: SDCardUtils.getPersonalDataBackupPath(app)?.let { File(it, folder).path }
        // A set, so a type chosen twice still matches its plugin only once.
        val types = dataItems.map { it.type }.toSet()
        // The storage-files plugin works only inside a phone clone; a missing folder runs nothing.
        val plugins = BRPluginSource.getBRPluginServiceInfosCompat(app, BR_TYPE_RESTORE, 1)
            .filter { types.contains(it.uniqueID) && it.uniqueID != ApplicationUtils.TYPE_FILE.toString() }
            .takeIf { root != null && File(root).isDirectory }.orEmpty()
        LogUtils.i(TAG, "startRestore $root types:$types plugins:${plugins.size}")
        // The apps plugin installs the chosen apps from their APKs.
        plugins.find { it.uniqueID == TYPE_APPS }?.params = Bundle().apply {
            // root is non-null here. When root is null, plugins is empty, so find gives null and
            // Kotlin never builds this Bundle.
            val apps = DataHelper.getAppConf(File(root!!)).parentFile
            // Each package maps to a file in the apps folder. For example, com.example.app becomes
            // com.example.app.apk there.
            putStringArray("params", selectPackages.map { File(apps, "$it.apk").path }.toTypedArray())
        }
        val config = BREngineConfig().apply {
            setBRType(BR_TYPE_RESTORE)
            setSource("BackupRestore")
            setRestoreRootPath(root)
        }
        val restoreEngine = BREngine(app)
        engine = restoreEngine
        restoreEngine.getBREngineHandler().apply {
            setBRConfig(config)
            setBRListener(Listener(callback))
            // With no plugin, the engine is not started; every row ends as failed, and so does the
            // restore.
            if (plugins.isEmpty()) {
                post {
                    callback.completeAllItem(stateBundle(null, STATE_FAILED))
                    restoreEnd.value = false
                }
            } else {
                start(plugins)
            }
        }
    }

    private fun stateBundle(type: String?, state: Int) = Bundle().apply {
        putString("type", type)
        putInt("state", state)
    }

    /**
     * Every report reaches the callback and the sets through this one main-thread queue, in the
     * order it was posted.
     */
    private fun post(action: () -> Unit) {
        mainHandler.post(action)
    }

    private inner class Listener(private val callback: TransferCallback) : BRListener {
        /**
         * Both sets are read and written only inside posted actions, so only on the main thread.
         */
        private val ended = HashSet<String>()
        private val restored = HashSet<String>()

        private fun type(plugin: BRPluginProxy) = plugin.serviceInfo.uniqueID

        override fun onPluginCreate(plugin: BRPluginProxy, createBundle: Bundle?) {
            post { callback.initItem(stateBundle(type(plugin), 0)) }
        }

        override fun onPluginPrepare(plugin: BRPluginProxy, prepareBundle: Bundle?) {
        }

        override fun onPluginStart(plugin: BRPluginProxy, startBundle: Bundle?) {
            post { callback.startItem(stateBundle(type(plugin), STATE_RESTORING)) }
        }

        override fun onPluginPreview(plugin: BRPluginProxy, previewBundle: Bundle?) {
        }

        override fun onProgressChanged(plugin: BRPluginProxy, progressBundle: Bundle) {
            val bundle = stateBundle(type(plugin), STATE_RESTORING).apply {
                // The value is -1 when the report lacks that count.
                putInt("completedCount", Helper.getCompletedCount(progressBundle, -1))
                putInt("maxCount", Helper.getMaxCount(progressBundle, -1))
            }
            post { callback.updateItem(bundle) }
        }

        override fun onError(plugin: BRPluginProxy, errBundle: Bundle?) {
            LogUtils.w(TAG, "onError ${type(plugin)}: $errBundle")
        }

        override fun onPluginEnd(plugin: BRPluginProxy, endBundle: Bundle?) {
            // A missing bundle, or a bundle without a result, counts as failed.
            val state = when (endBundle?.let { Helper.getBRResult(it, Helper.BR_RESULT_FAILED) }) {
                Helper.BR_RESULT_SUCCESS -> STATE_RESTORED
                Helper.BR_RESULT_CANCEL -> STATE_CANCELED
                else -> STATE_FAILED
            }
            post {
                ended.add(type(plugin))
                if (state == STATE_RESTORED) restored.add(type(plugin))
                callback.completeItem(stateBundle(type(plugin), state))
            }
        }

        /**
         * A chosen type whose plugin did not run, or failed to load, ends as failed. The settings
         * that the system settings plugin left pending are applied now, as the change-over's
         * finish screen applies them.
         */
        override fun onAllEnd(mergeBundle: Bundle?) {
            OPChangeOverSuccessActivity.restoreSettingsFromJson(getApplication(), SettingsHelper.getPendingSettings())
            post {
                dataItems.filterNot { ended.contains(it.type) }
                    .forEach { callback.completeItem(stateBundle(it.type, STATE_FAILED)) }
                restoreEnd.value = dataItems.all { restored.contains(it.type) }
            }
        }
    }

    override fun onCleared() {
        // Releases the engine when the screen goes away for good.
        engine?.release()
        engine = null
    }
}
