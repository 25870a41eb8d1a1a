package com.oplus.backuprestore.task

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.oplus.cloud.filter.AbstractCloudUIFilter
import com.oplus.cloud.filter.BackupCloudUIFilter
import com.oplus.cloud.filter.RestoreCloudUIFilter
import com.oplus.foundation.activity.adapter.ProgressAdapter
import processor.CacheManager
import transfer.BundleSender
import transfer.TransferData

/**
 * A local backup into (or restore from) one folder of the backup path: the chosen plugins run
 * through the plugin engine, and the UI filter of the run turns their reports into the progress
 * list's bundles, which reach [adapter] on the main thread. [onEnd] hears of the end with the
 * filter's end bundle ("is_success", "is_cancel") and the final "state" the list took.
 */
class BackupRestoreTask(
    context: Context,
    private val processType: Int,
    private val rootPath: String,
    private val adapter: ProgressAdapter,
    private val onEnd: (Bundle) -> Unit
) : CacheManager(context), BundleSender {

    companion object {
        private const val SOURCE = "BackupRestore"
        private const val STATE_CANCELED = 8
        private const val STATE_FAILED = 10
    }

    /**
     * Reports can arrive on the engine's threads. Posting them to the main looper keeps every
     * adapter call on the main thread, in the order the reports were sent.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val filter: AbstractCloudUIFilter =
        if (processType == TYPE_BACKUP) BackupCloudUIFilter(this) else RestoreCloudUIFilter(this)

    override fun getProcessType() = processType

    override fun getSource() = SOURCE

    override fun getRootPath() = rootPath

    /** Runs the plugins of the given data types; the apps plugin backs up the given packages. */
    fun start(types: List<String>, packages: List<String>) {
        // The filter joins the chain before processData starts the run.
        getFilterChain().addFilter(filter.getName(), filter)
        filter.processData(TransferData(types, backupPackages = packages), this)
    }

    /** The list redraws in the colours of the new mode. */
    fun onNightModeSwitched() {
        adapter.notifyDataSetChanged()
    }

    override fun sendPluginStart(data: Bundle) = post { adapter.startItem(data) }

    override fun sendPluginProgress(data: Bundle) = post { adapter.updateItem(data) }

    override fun sendAppProgress(data: Bundle) = post { adapter.updateAppItem(data) }

    override fun sendPluginEnd(data: Bundle) = post { adapter.completeItem(data) }

    override fun sendAllEnd(data: Bundle) {
        // Cancel is checked first. A run reporting both is_cancel 1 and is_success true ends in
        // state 8, not in the filter's finish state.
        val state = when {
            data.getInt("is_cancel") == 1 -> STATE_CANCELED
            data.getBoolean("is_success") -> filter.getFinishState()
            else -> STATE_FAILED
        }
        // The state is put into the bundle before the post, so completeAllItem and then onEnd both
        // see the same bundle with "state" set.
        data.putInt("state", state)
        post {
            adapter.completeAllItem(data)
            onEnd(data)
        }
    }

    private fun post(action: () -> Unit) {
        mainHandler.post(action)
    }
}
