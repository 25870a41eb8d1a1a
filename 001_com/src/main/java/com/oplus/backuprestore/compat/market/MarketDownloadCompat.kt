package com.oplus.backuprestore.compat.market

import com.oplus.backuprestore.common.utils.LogUtils
import market.AppSizeInfo

/**
 * Downloads through the app market. The market takes the download of the apps whose pages the new
 * phone opens ([MarketAppDistCompat.openMarketDetail]); its background download service, which
 * reports results and progress, comes with the market's own SDK, not part of this build, so the
 * requests to it are only logged.
 */
class MarketDownloadCompat private constructor() {

    /** Whether downloads can go through the market: when the market is installed. */
    fun isSupportMarketDownload2(): Boolean = MarketAppDistCompat.getInstance().isSupportMarket()

    /** The apps whose download results are awaited. */
    fun onDownloadResult(apps: List<AppSizeInfo>) {
        // Only logs the package names; nothing reports back from here.
        LogUtils.d(TAG, "onDownloadResult ${apps.map { it.pkgName }}")
    }

    /** Told the progress (package, percent) of each download; null stops telling. */
    fun setProgressCallback(callback: ((String, Int) -> Unit)?) {
        // The callback is neither stored nor called.
        LogUtils.d(TAG, "setProgressCallback ${callback != null}")
    }

    /** Asks the market to download [pkgNames], at once or when the phone next idles ([reserve]). */
    fun downloadAppsReserved(pkgNames: List<String>, reserve: Boolean) {
        // Only logs; no download starts from here.
        LogUtils.i(TAG, "downloadAppsReserved reserve=$reserve $pkgNames")
    }

    companion object {
        private const val TAG = "MarketDownloadCompat"

        /**
         * lazy is synchronized by default, so every thread gets the same instance.
         */
        private val sInstance by lazy { MarketDownloadCompat() }

        @JvmStatic
        fun getInstance(): MarketDownloadCompat = sInstance
    }
}
