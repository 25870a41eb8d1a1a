package connection

/**
 * One connection attempt of the old phone: its params, and whether the phone joins the hotspot
 * by itself (autoConnect) or the user joins it in the Wi-Fi settings.
 */
class ConnectRequest private constructor(val params: ConnectParams, val autoConnect: Boolean) {

    class Builder {
        private var params = ConnectParams()
        /**
         * Defaults: a fresh ConnectParams with forceReconnect off, and the phone joining the
         * hotspot by itself.
         */
        private var autoConnect = true

        fun setConnectParams(params: ConnectParams) = apply { this.params = params }

        fun setAutoConnect(autoConnect: Boolean) = apply { this.autoConnect = autoConnect }

        fun build() = ConnectRequest(params, autoConnect)
    }
}
