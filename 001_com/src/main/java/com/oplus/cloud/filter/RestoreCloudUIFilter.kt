/*
 * Cloud restore version of the UI filter. It reports state 2 while running and 4 at the end,
 * passes the transfer's plugin ids to the processor before the shared selection, and gives the
 * apps plugin the package and app-name lists to restore. At bundle finish it sends an all-end
 * bundle with "is_cancel", adding "is_success" only when every tracked plugin succeeded, and then
 * removes itself from the chain; no files are deleted.
 */
package com.oplus.cloud.filter

import android.content.Context
import android.os.Bundle
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import app.plugin.filter.FilterChain
import processor.CacheManager
import transfer.BundleSender
import transfer.TransferData

/**
 * 云恢复UI结果过滤器
 */
class RestoreCloudUIFilter(handler: BundleSender?) : AbstractCloudUIFilter(handler) {

    /**
     * Holds the last transfer passed to processData.
     */
    private var transferData: TransferData? = null

    private val backupState = 2

    private val finishState = 4

    override fun getBackupState(): Int {
        return backupState
    }

    override fun getFinishState(): Int {
        return finishState
    }

    override fun getResultMessage(resultCode: Int, resultSuccess: Int): Int {
        return if (resultCode == resultSuccess) R.string.state_restore_complete else R.string.phone_clone_app_restore_fail
    }

    override fun processData(transferData: TransferData, processor: CacheManager) {
        this.transferData = transferData
        // Must be set before super.processData, because that call ends by starting the restore.
        processor.setPluginIds(transferData.pluginIds)
        super.processData(transferData, processor)
    }

    override fun buildParams(transferData: TransferData?): Bundle {
        val bundle = Bundle()
        // Each list is copied only when present, so the bundle can hold either key, both or
        // neither; a null transferData throws here.
        if (transferData!!.restorePackages != null) {
            val pkgNames = arrayOfNulls<String>(transferData.restorePackages.size)
            for (i in pkgNames.indices) {
                pkgNames[i] = transferData.restorePackages?.get(i)
            }
            bundle.putStringArray("app_packages", pkgNames)
        }
        if (transferData.appNames != null) {
            val appNames = arrayOfNulls<String>(transferData.appNames.size)
            for (i in appNames.indices) {
                appNames[i] = transferData.appNames?.get(i)
            }
            bundle.putStringArray("app_name", appNames)
        }
        return bundle
    }

    override fun onBundleFinish(filter: FilterChain.FilterStage, bundle: Bundle, context: Context) {
        super.onBundleFinish(filter, bundle, context)
        val restoreData = Bundle()
        val isAllSuccess = isAllSuccessful()
        // A failed restore just leaves "is_success" out of the bundle.
        if (isAllSuccess) {
            restoreData.putBoolean("is_success", true)
        }
        restoreData.putInt("is_cancel", state)
        handler.sendAllEnd(restoreData)
        LogUtils.i(TAG23, "allEnd bundle$bundle")
        filterChain?.remove(getName())
    }

    companion object {
        const val TAG23 = "RestoreCloudUIFilter"
    }
}
