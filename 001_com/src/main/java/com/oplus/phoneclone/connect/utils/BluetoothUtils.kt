/*
 * A lazily created singleton reports whether Bluetooth is on, fetching the system service from the
 * application context on each call.
 */
package com.oplus.phoneclone.connect.utils

import android.bluetooth.BluetoothManager
import android.content.Context
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * Bluetooth state for the quick-setup connection.
 */
class BluetoothUtils private constructor() {

    companion object {
        private val sInstance by lazy { BluetoothUtils() }

        @JvmStatic
        fun getInstance(): BluetoothUtils = sInstance
    }

    fun isBluetoothEnabled(): Boolean {
        val context = BackupRestoreApplication.getAppContext()
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // A missing manager or adapter, or an exception while reading, yields false.
        return runCatching { manager?.adapter?.isEnabled == true }.getOrDefault(false)
    }
}
