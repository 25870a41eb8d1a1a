package com.oplus.phoneclone.connect.ble

/**
 * Told what the new phone does over the Bluetooth LE link.
 */
interface EventListener {
    /**
     * Empty defaults so listeners override only what they need.
     */
    fun onEventReceived(event: ConnectEvent) {}

    /** The new phone has turned its hotspot on for this phone to join. */
    fun onRemoteDeviceApEnable() {}
}
