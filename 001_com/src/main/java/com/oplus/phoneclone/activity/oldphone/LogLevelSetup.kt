package com.oplus.phoneclone.activity.oldphone

import com.ixlalor.backup.sdk.v2.common.utils.Log as BRLog
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.file.transfer.TransferUtils

/**
 * Passes the app's log level on to BRLog and the transfer module.
 */
fun logLevelInit() {
    // Each call registers another listener, so every level change runs once per registration.
    LogUtils.addLogLevelListener {
        BRLog.setLogLevel(it)
        TransferUtils.updateLogLevel()
    }
}
