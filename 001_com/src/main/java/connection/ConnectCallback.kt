package connection

import com.oplus.phoneclone.connect.base.ConnectStatus

/**
 * Told how the old phone's connection to the new phone goes: [onConnected] and [onConnectSuccess]
 * once the transfer session runs over the new phone's hotspot, [onConnectFailed] when it could not
 * be made.
 */
interface ConnectCallback {
    /**
     * Empty defaults let implementers override only the events they care about.
     */
    fun onConnected(ap: ApInfo) {}

    fun onConnectSuccess(status: ConnectStatus) {}

    fun onConnectFailed(status: ConnectStatus) {}
}
