package com.oplus.phoneclone.appexchange

import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat
import com.oplus.backuprestore.utils.StatisticsUtils
import java.io.File

/**
 * The APK exchange: the new phone sends the old phone an apk (the exchange info first, then the
 * file as source 8), which the old phone installs.
 */
object ApkExchangeManager {
    private const val TAG = "ApkExchangeManager"

    /** Install failed: the received file is not there. */
    const val REASON_NO_FILE = 1

    /** Install failed: the installer refused the apk. */
    const val REASON_INSTALL_FAILED = 2

    /** Told when installing the received apk failed. */
    interface InstallListener {
        fun onInstallFail(reasonId: Int, reason: String)
    }

    /**
     * Written by setExchangeApkInfo and read when installing.
     */
    @Volatile
    private var exchangeApkInfo: ExchangeApkInfo? = null

    @JvmStatic
    fun setExchangeApkInfo(info: ExchangeApkInfo?) {
        LogUtils.i(TAG, "setExchangeApkInfo ${info?.packageName}")
        exchangeApkInfo = info
    }

    /** Installs the received apk at [path] for [from] ("1" the old phone's side). */
    @JvmStatic
    fun installApk(path: String?, from: String, listener: InstallListener?) {
        // A null path, a missing file or a directory all fail with REASON_NO_FILE, before the
        // installer is called.
        val file = path?.let { File(it) }
        if (file == null || !file.isFile) {
            listener?.onInstallFail(REASON_NO_FILE, "no apk at $path")
            return
        }
        // Without exchange info the installer gets an empty package name and version 0.
        val packageName = exchangeApkInfo?.packageName ?: ""
        LogUtils.i(TAG, "installApk $path for $from")
        val installed = ApkInstallerCompat.getInstance().installApk(file.path, emptyList(), packageName,
            exchangeApkInfo?.versionCode?.toInt() ?: 0, null)
        // Only a successful install is recorded here, with result "1" and reason 0. A refusal goes
        // only to the listener.
        if (installed) {
            reportResult(from, 0, "1")
        } else {
            listener?.onInstallFail(REASON_INSTALL_FAILED, "installer refused $path")
        }
    }

    /** Records how the exchange ended on a side: result "1" installed, "2" failed with a reason. */
    @JvmStatic
    fun reportResult(side: String, reasonId: Int, result: String) {
        StatisticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "apk_exchange_result",
            mapOf("side" to side, "reason" to reasonId.toString(), "result" to result))
    }
}
