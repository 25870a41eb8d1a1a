package com.oplus.phoneclone.file.transfer

import android.os.Bundle
import android.util.Log
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.processor.PhoneCloneProcessor

/**
 * Settings of the transfer module: whether it logs its debug details (per file progress, toasts
 * of the detection results), following the app's log level, and a processor's transfer config.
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
        // DEBUG is set in the callback: level 3 (DEBUG) or 2 (VERBOSE) gives true, 4 (INFO) false.
        LogUtils.loadLogLevel { DEBUG = it <= Log.DEBUG }
        LogUtils.d(TAG, "updateLogLevel debug=$DEBUG")
    }

    /** The processor's transfer config: the folder its plugins use. */
    @JvmStatic
    fun buildTransferConfig(processor: PhoneCloneProcessor): Bundle = Bundle().apply {
        // The root path is the only key set.
        putString(PhoneCloneProcessor.KEY_ROOT_PATH, processor.getRootPath())
    }
}
