package connection

/**
 * How to connect: [forceReconnect] leaves and joins the hotspot again even when the phone is on
 * it already (a 5 GHz hotspot may need a fresh join).
 */
class ConnectParams {
    var forceReconnect = false
        /**
         * Read-only outside; Java callers change it through setForceReconnect.
         */
        private set

    fun setForceReconnect(force: Boolean) {
        forceReconnect = force
    }
}
