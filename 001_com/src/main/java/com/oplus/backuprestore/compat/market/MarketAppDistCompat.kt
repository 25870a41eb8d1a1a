package com.oplus.backuprestore.compat.market

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import market.AppSizeInfo

/**
 * The app market, another app: the new phone opens its pages by intent. Its app-distribution
 * service (the list of apps it recommends to a new phone) comes with the market's own SDK, which
 * is not part of this build, so that service answers "not available".
 */
class MarketAppDistCompat private constructor() {

    /**
     * Read on each use, so the singleton holds no Context of its own.
     */
    private val context: Context
        get() = BackupRestoreApplication.getAppContext()

    /** Whether the app market is installed. */
    fun isSupportMarket(): Boolean =
        PackageManagerCompat.getInstance().hasAnyInstalledPackage(ConstantCompat.getInstance().marketPackage)

    /** Whether the market's app-distribution service can be asked: not without its SDK. */
    fun isSupportMarketDist2(): Boolean = false

    /** The apps the market recommends; none without its app-distribution service. */
    fun loadAppDistList(): List<AppSizeInfo> = emptyList()

    /** Opens the market's page of [pkgName], where the user installs it. */
    fun openMarketDetail(pkgName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(DETAIL_URI + pkgName))
            .setPackage(ConstantCompat.getInstance().marketPackage)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Throws when no activity resolves, as when the market is missing; the failure is only
        // logged and the caller is not told.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.w(TAG, "openMarketDetail $pkgName: $e")
        }
    }

    /** The market SDK's connection follows [lifecycle]; there is none to follow here. */
    fun bindLifecycle(lifecycle: Lifecycle) {
        LogUtils.d(TAG, "bindLifecycle ${lifecycle.currentState}")
    }

    /**
     * Only logs; there is no connection to release.
     */
    fun unbindLifecycle(lifecycle: Lifecycle) {
        LogUtils.d(TAG, "unbindLifecycle ${lifecycle.currentState}")
    }

    companion object {
        private const val TAG = "MarketAppDistCompat"
        private const val DETAIL_URI = "market://details?id="

        /**
         * lazy is synchronized by default, so every thread gets the same instance.
         */
        private val sInstance by lazy { MarketAppDistCompat() }

        @JvmStatic
        fun getInstance(): MarketAppDistCompat = sInstance
    }
}
