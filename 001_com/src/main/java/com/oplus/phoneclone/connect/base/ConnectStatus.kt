package com.oplus.phoneclone.connect.base

/**
 * How far the old phone's connection to the new phone got: nothing yet, on the new phone's
 * hotspot, the transfer session running, or failed.
 */
enum class ConnectStatus {
    INIT,
    WIFI_CONNECTED,
    /**
     * Reported by ConManager and ConnectManager once the transfer session is up.
     */
    SOCKET_CONNECTED,
    CONNECT_FAILED
}
