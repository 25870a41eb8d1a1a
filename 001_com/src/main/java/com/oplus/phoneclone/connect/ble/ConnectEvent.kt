package com.oplus.phoneclone.connect.ble

/**
 * What happened on the Bluetooth LE link to the new phone: [TYPE_CONNECTED], [TYPE_DISCONNECTED],
 * or [TYPE_MESSAGE] with the text the new phone sent in [content].
 */
class ConnectEvent(val type: Int, val content: String? = null) {

    companion object {
        const val TYPE_CONNECTED = 1
        const val TYPE_DISCONNECTED = 2
        const val TYPE_MESSAGE = 3
    }

    /**
     * Logged form, e.g. ConnectEvent(3, ap_enabled); a missing content shows as null.
     */
    override fun toString(): String = "ConnectEvent($type, $content)"
}
