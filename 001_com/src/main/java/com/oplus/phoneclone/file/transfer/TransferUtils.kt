package com.oplus.phoneclone.file.transfer

import android.util.Log
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Settings of the transfer module: whether it logs its debug details (per file progress, toasts
 * of the detection results), following the app's log level.
 */
object TransferUtils {

    private const val TAG = "TransferUtils"

    /** Debug details on: the app's log level is DEBUG or lower. */
    @JvmField
    @Volatile
    var DEBUG = false

    /** Reads the app's log level again. */
    @JvmStatic
    fun updateLogLevel() {
        LogUtils.loadLogLevel { DEBUG = it <= Log.DEBUG }
        LogUtils.d(TAG, "updateLogLevel debug=$DEBUG")
    }
}
