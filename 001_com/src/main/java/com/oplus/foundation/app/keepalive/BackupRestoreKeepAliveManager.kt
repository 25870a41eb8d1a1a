package com.oplus.foundation.app.keepalive

import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Keeps the app's process marked busy while a transfer runs, so the screens can be left without
 * the transfer being stopped.
 */
object BackupRestoreKeepAliveManager {

    private const val TAG = "BackupRestoreKeepAliveManager"

    @Volatile
    var isKeptAlive = false
        private set

    @JvmStatic
    fun start() {
        // Only the flag changes. Calls neither nest nor count, so one stop undoes any number of
        // starts.
        isKeptAlive = true
        LogUtils.d(TAG, "start")
    }

    @JvmStatic
    fun stop() {
        isKeptAlive = false
        LogUtils.d(TAG, "stop")
    }
}
