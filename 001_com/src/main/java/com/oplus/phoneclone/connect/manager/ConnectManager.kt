package com.oplus.phoneclone.connect.manager

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.connect.base.ConnectStatus
import connection.ApInfo
import connection.ConnectCallback
import connection.ConnectParams
import connection.ConnectRequest
import engine.ConnectionEngine
import lib.common.transfer.core.client.FileClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The old phone's connection requests: the screens set the request, register callbacks and
 * start the connection; [ConnectionEngine] makes it.
 */
class ConnectManager private constructor() {

    companion object {
        private const val TAG = "ConnectManager"

        private val sInstance by lazy { ConnectManager() }

        @JvmStatic
        fun getInstance(): ConnectManager = sInstance
    }

    private val callbacks = CopyOnWriteArrayList<ConnectCallback>()
    /**
     * Default request until a screen sets one; connect uses its params and autoConnect.
     */
    private var request = ConnectRequest.Builder().build()

    private val engineListener = object : ConnectionEngine.Listener {
        override fun onResult(ap: ApInfo?) {
            LogUtils.i(TAG, "connect result $ap")
            // Every callback hears either success or failure; a null ap means failure.
            callbacks.forEach {
                if (ap != null) {
                    it.onConnectSuccess(ConnectStatus.SOCKET_CONNECTED)
                    // onConnectSuccess comes before onConnected for each callback.
                    it.onConnected(ap)
                } else {
                    it.onConnectFailed(ConnectStatus.CONNECT_FAILED)
                }
            }
        }
    }

    /**
     * Whether the new phone is to have the old phone's apps, so the app market may offer the ones
     * the transfer did not bring; the transfer clears it when no apps were chosen.
     */
    @Volatile
    var needCloneApp = true

    fun isNeedCloneApp(): Boolean = needCloneApp

    fun setConnectRequest(request: ConnectRequest): ConnectManager = apply { this.request = request }

    fun addConnectCallback(callback: ConnectCallback): ConnectManager = apply { callbacks.addIfAbsent(callback) }

    fun removeConnectCallback(callback: ConnectCallback) {
        callbacks.remove(callback)
    }

    /**
     * Starts connecting with the current request. resetEngine drops an earlier connection first;
     * joinWifiCallback (when given) is told once the attempt started.
     */
    fun connect(joinWifiCallback: Runnable? = null, resetEngine: Boolean = false, connectParams: ConnectParams = request.params) {
        LogUtils.i(TAG, "connect auto=${request.autoConnect} reset=$resetEngine force=${connectParams.forceReconnect}")
        // forceReconnect in the params resets the engine too.
        start(null, resetEngine || connectParams.forceReconnect)
        // Runs right after the start, before any result arrives.
        joinWifiCallback?.run()
    }

    /**
     * Joins the new phone's hotspot [ap] (when the request connects by itself) and opens the
     * transfer session over it.
     */
    fun connect(ap: ApInfo, resetEngine: Boolean, connectParams: ConnectParams) {
        LogUtils.i(TAG, "connect ${ap.apName} auto=${request.autoConnect} reset=$resetEngine")
        // The hotspot goes to the engine only when the request connects by itself; otherwise null.
        start(if (request.autoConnect) ap else null, resetEngine || connectParams.forceReconnect)
    }

    private fun start(ap: ApInfo?, reset: Boolean) {
        val engine = ConnectionEngine.getInstance()
        if (reset) {
            // Stopped before start so the earlier connection is dropped first.
            engine.stop()
        }
        engine.start(engineListener, ap)
    }

    /** Leaves the new phone: the session's connection is closed. */
    fun disconnect() {
        LogUtils.i(TAG, "disconnect")
        ConnectionEngine.getInstance().stop()
        // The file client is set up again after the engine stops.
        FileClient.getInstance().init()
    }
}
