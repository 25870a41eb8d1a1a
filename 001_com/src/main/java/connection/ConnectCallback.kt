package connection

/**
 * Told how the old phone's connection to the new phone goes: [onConnected] once the transfer
 * session runs over the new phone's hotspot, [onConnectFailed] when it could not be made.
 */
interface ConnectCallback {
    fun onConnected(ap: ApInfo) {}

    fun onConnectFailed(code: Int) {}
}
