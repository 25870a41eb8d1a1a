package engine

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiNetworkSpecifier
import com.coloros.changeover.msg.ClientCallbackAdapter
import com.coloros.changeover.processor.impl.CloneManagerFactory
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import connection.ApInfo
import lib.clone.core.ap.ApManager
import lib.common.transfer.core.client.FileClient

/**
 * The old phone's connection to the new phone: once the phone is on the new phone's hotspot
 * (joined by itself from the scanned code, or by the user in the Wi-Fi settings), it opens the
 * transfer session to the hotspot's address and tells [listener] whether that worked.
 */
class ConnectionEngine private constructor() {

    companion object {
        private const val TAG = "ConnectionEngine"

        /** setConnectMode: the phone joins the hotspot by itself, or the user joins it. */
        const val MODE_AUTO = 1
        const val MODE_MANUAL = 2

        /**
         * lazy is synchronized by default, so every thread gets the same instance.
         */
        private val sInstance by lazy { ConnectionEngine() }

        @JvmStatic
        fun getInstance(): ConnectionEngine = sInstance
    }

    /** Result of a connection: the hotspot joined, or null when it failed. */
    interface Listener {
        fun onResult(ap: ApInfo?)
    }

    @Volatile
    private var apInfo: ApInfo? = null

    @Volatile
    private var connectMode = MODE_AUTO

    private var listener: Listener? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val context: Context
        get() = BackupRestoreApplication.getAppContext()

    /**
     * Fetched from the factory on every read, not kept in this class.
     */
    private val session
        get() = CloneManagerFactory.create(context, "PloneClone", CloneManagerFactory.ROLE_SENDER).session

    private val sessionCallback = object : ClientCallbackAdapter() {
        override fun onConnected() {
            LogUtils.i(TAG, "session connected")
            // Reports the hotspot recorded when the network came up.
            listener?.onResult(apInfo)
        }

        override fun onException(code: Int) {
            LogUtils.w(TAG, "session failed $code")
            // Clearing apInfo makes isConnected false and lets the same SSID start a new connect.
            apInfo = null
            listener?.onResult(null)
        }
    }

    fun isConnected(): Boolean = session.isConnected && apInfo != null

    fun getApInfo(): ApInfo? = apInfo

    fun setConnectMode(mode: Int) {
        connectMode = mode
    }

    /**
     * Joins the hotspot [ap] when given, else waits for the phone to be on a Wi-Fi network; then
     * connects the session to that network's gateway (the new phone).
     */
    fun start(listener: Listener, ap: ApInfo? = null) {
        // Drops any earlier network callback, listener and hotspot, so only one wait runs at a
        // time.
        stop()
        this.listener = listener
        session.addCallback(sessionCallback)
        // Without a ConnectivityManager nothing waits and the listener is never called.
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
        if (ap != null) {
            join(manager, ap)
            return
        }
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                val wifi = caps.transportInfo as? WifiInfo ?: return
                // Quotes around the SSID are stripped so it compares with plain hotspot names.
                val ssid = wifi.ssid?.trim('"') ?: return
                // Capabilities of one network change often; the same SSID connects only once until
                // apInfo is cleared.
                if (apInfo?.apName == ssid) return
                // The key is unknown here, because the user joined the network.
                apInfo = ApInfo(ssid, null)
                // The default route's gateway is the new phone; without one, the library's default
                // hotspot address is used.
                val gateway = manager.getLinkProperties(network)?.routes
                    ?.firstOrNull { it.isDefaultRoute && it.gateway != null }?.gateway?.hostAddress
                LogUtils.i(TAG, "on Wi-Fi $ssid, mode $connectMode, connecting to $gateway")
                FileClient.getInstance().run {
                    setSession(session)
                    setServerMode(false)
                    setHost(gateway ?: ApManager.DEFAULT_AP_IP)
                    connect()
                }
            }
        }
        networkCallback = callback
        manager.registerNetworkCallback(
            NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), callback
        )
    }

    /** Asks the system for the hotspot's network, then connects over it. */
    private fun join(manager: ConnectivityManager, ap: ApInfo) {
        val specifier = WifiNetworkSpecifier.Builder().setSsid(ap.apName).apply {
            // A null or empty key means an open hotspot, so no passphrase is set.
            ap.apKey?.takeIf { it.isNotEmpty() }?.let { setWpa2Passphrase(it) }
        }.build()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                apInfo = ap
                val gateway = manager.getLinkProperties(network)?.routes
                    ?.firstOrNull { it.isDefaultRoute && it.gateway != null }?.gateway?.hostAddress
                LogUtils.i(TAG, "joined ${ap.apName}, connecting to $gateway")
                FileClient.getInstance().run {
                    setSession(session)
                    setServerMode(false)
                    setHost(gateway ?: ApManager.DEFAULT_AP_IP)
                    connect()
                }
            }

            override fun onUnavailable() {
                LogUtils.w(TAG, "could not join ${ap.apName}")
                // apInfo stays null and no session connect is tried.
                listener?.onResult(null)
            }
        }
        networkCallback = callback
        // INTERNET is removed because a default request requires it and the hotspot, offering no
        // internet, would never match.
        manager.requestNetwork(
            NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier).build(), callback
        )
    }

    /** Stops waiting for the hotspot and forgets the connection. */
    fun stop() {
        networkCallback?.let {
            // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
            // registered; runCatching lets stop go on.
            runCatching { context.getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it) }
        }
        networkCallback = null
        session.removeCallback(sessionCallback)
        listener = null
        apInfo = null
    }
}
