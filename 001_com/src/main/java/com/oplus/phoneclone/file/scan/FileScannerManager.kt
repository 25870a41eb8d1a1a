package com.oplus.phoneclone.file.scan

import com.oplus.backuprestore.common.utils.LogUtils
import kotlinx.coroutines.Job

/**
 * The old phone's scan of the data it can send; the scan screen stops it when the user leaves.
 */
class FileScannerManager private constructor() {

    companion object {
        private const val TAG = "FileScannerManager"
        private val sInstance by lazy { FileScannerManager() }

        @JvmStatic
        fun getInstance(): FileScannerManager = sInstance
    }

    @Volatile
    private var scanJob: Job? = null

    fun stopScan() {
        LogUtils.d(TAG, "stopScan running=${scanJob?.isActive == true}")
        // Cancelling and clearing lets stopScan run again, or with no scan running.
        scanJob?.cancel()
        scanJob = null
    }
}
