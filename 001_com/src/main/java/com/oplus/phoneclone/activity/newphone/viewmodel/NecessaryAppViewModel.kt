/*
 * Builds necessary-app items once from BigSizeDataHolder when the view model is created, and
 * starts a market download for the packages the user picked. An empty list returns early. A device
 * without market download support also returns early. Otherwise the work moves to a background
 * thread.
 */
package com.oplus.phoneclone.activity.newphone.viewmodel

import androidx.lifecycle.ViewModel
import appitem.NecessaryAppItem
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.market.MarketAppDistCompat
import com.oplus.backuprestore.compat.market.MarketDownloadCompat
import com.oplus.foundation.utils.BigSizeDataHolder
import com.oplus.foundation.utils.TaskExecutorManager

class NecessaryAppViewModel : ViewModel() {
    val necessaryApps: List<NecessaryAppItem> =
        BigSizeDataHolder.getNecessaryApps().map { NecessaryAppItem.create(it) }

    /**
     * @param appPkgList 需要安装的包名列表
     */
    fun applyStoreDownload(appPkgList: MutableList<String>, reserve: Boolean) {
        LogUtils.i(TAG, "download, reserve=$reserve, $appPkgList")
        if (appPkgList.isEmpty()) {
            LogUtils.i(TAG, "no data to download")
            return
        }
        if (!MarketDownloadCompat.getInstance().isSupportMarketDownload2()) {
            LogUtils.i(TAG, "not Support MarketDownload")
            return
        }
        // Order matters here: each package's market detail is opened first, then the result list
        // is registered, the progress callback is cleared, and the download begins.
        TaskExecutorManager.runOnBackgroundThread {
            appPkgList.forEach { MarketAppDistCompat.getInstance().openMarketDetail(it) }
            MarketDownloadCompat.getInstance().onDownloadResult(BigSizeDataHolder.getNecessaryApps())
            MarketDownloadCompat.getInstance().setProgressCallback(null)
            MarketDownloadCompat.getInstance().downloadAppsReserved(appPkgList, reserve)
        }
    }

    companion object {
        const val TAG = "NecessaryAppViewModel"
    }
}
