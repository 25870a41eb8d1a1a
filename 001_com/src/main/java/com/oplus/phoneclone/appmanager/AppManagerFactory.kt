/*
 * Picks one AppManager implementation per process and hands out that same instance. On first use
 * it returns the strong manager, with the configured freeze parameters, only if the config passes
 * and the launcher supports strong freeze; otherwise it returns the soft manager. Both share one
 * named coroutine scope.
 */
package com.oplus.phoneclone.appmanager

import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.utils.LogUtils as AppLogger
import com.oplus.backuprestore.common.utils.FeatureUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import config.ConfigProvider
import kotlin.jvm.JvmStatic

object AppManagerFactory {
    private const val TAG = "AppManagerFactory"
    private const val LAUNCHER_PACKAGE = "com.android.launcher"
    private const val STRONG_FREEZE_FEATURE_KEY = "backupRestore.superApp.freeze.feature"
    private var scope = CoroutineScope(CoroutineName(TAG))
    private val appManagerInstance: AppManager by lazy {
        // The config check runs first, so the launcher lookups are skipped when it fails.
        if (isConfigSupported() && isStrongFreezeSupported()) {
            AppStrongManager(scope, ConfigProvider.getConfig().getFreezeParams())
        } else {
            AppSoftManager(scope)
        }
    }

    @JvmStatic
    fun getAppManager(): AppManager = appManagerInstance

    private fun isConfigSupported(): Boolean {
        val configProvider = ConfigProvider.getConfig()
        // Example: OS version code 30 with a configured minimum of 30 passes, but 29 fails.
        return (configProvider.isSupported() && OSVersionCompat.getInstance().getOsVersionCode() >= configProvider.getMinOsVersion()).apply {
            AppLogger.d(TAG, "isConfigSupport:$this")
        }
    }

    private fun isStrongFreezeSupported(): Boolean {
        val context = BaseApplication.getAppContext()
        // Any value of zero or below, including the -1 default, counts as unsupported.
        if (FeatureUtils.getAppMetaDataInt(context, LAUNCHER_PACKAGE, STRONG_FREEZE_FEATURE_KEY, -1) <= 0) {
            AppLogger.d(TAG, "launcher not support")
            return false
        }
        // -100 means the package manager has no strong freeze support
        if (-100 == PackageManagerCompat.getInstance().getPackageUid(LAUNCHER_PACKAGE)) {
            AppLogger.d(TAG, "pms not support strong freeze feature")
            return false
        }
        return true
    }
}
