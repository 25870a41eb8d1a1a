package com.oplus.phoneclone.connect.ble

/**
 * Told whether the switch from the direct link to the new phone's hotspot worked.
 */
interface P2pCallback {
    fun onP2pConnectSuccess()

    /**
     * Also called when the Bluetooth link drops during the switch.
     */
    fun onP2pConnectFailed()
}
