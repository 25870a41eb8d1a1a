package com.oplus.phoneclone.connect.ble

/**
 * Told how connecting to the new phone over Bluetooth LE went.
 */
interface BleConnectCallback {
    /**
     * Called once the quick setup service was found, not at link-up.
     */
    fun onBleConnected()

    fun onBleConnectFailed()

    /** The user gave up connecting. */
    fun onBleAbandoned() {}
}
