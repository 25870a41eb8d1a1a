package com.oplus.phoneclone.connect

import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import lib.clone.core.ap.ApInfo
import lib.clone.core.ap.ApManager
import lib.clone.platform.hotspot.HotspotController
import wifiap.ApConfigInfo
import wifiap.WifiApCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The new phone's hotspot as the phone-clone screens see it. The hotspot itself is run by
 * [ApManager] (the transfer session's hotspot), [HotspotController] frees the Wi-Fi radio for it.
 */
class WifiAp private constructor() {

    companion object {
        private const val TAG = "WifiAp"

        /** enableAp states: a 2.4 GHz or a 5 GHz hotspot. */
        const val STATE_2G = 3
        const val STATE_5G = 4

        private val sInstance by lazy { WifiAp() }

        @JvmStatic
        fun getInstance(): WifiAp = sInstance
    }

    private val callbacks = CopyOnWriteArrayList<WifiApCallback>()
    private var oldPhoneType = -1
    private var wanted5G = false

    /** Address of the hotspot, told by [ApManager] once the hotspot is up. */
    @Volatile
    var apIp: String? = null
        private set

    /** Settings of the running hotspot, told to the callbacks when they change. */
    private var apConfig: ApConfigInfo? = null

    private val apCallback = object : ApManager.ApCallback {
        override fun onApEnabled(ipAddr: String?) {
            apIp = ipAddr
            val config = ApConfigInfo(getConnectionManager().isSupport5G)
            if (apConfig?.isSupport5G() != config.isSupport5G()) {
                apConfig = config
                onApConfigChanged(config)
            }
        }

        override fun onClientConnected() {}

        override fun onApDisabled() {
            apIp = null
            apConfig = null
        }

        override fun onClientDisconnected() {}
    }

    fun getConnectionManager(): ApManager = ApManager.getInstance(BackupRestoreApplication.getAppContext())

    fun getHotspot(): HotspotController = HotspotController.getInstance(BackupRestoreApplication.getAppContext())

    /** Which old phone (0 iPhone, 1 other Android, 2 same brand) the new phone waits for. */
    fun setOldPhoneType(type: Int) {
        oldPhoneType = type
    }

    /**
     * Turns the hotspot on: [STATE_5G] asks for a 5 GHz hotspot, any other state for 2.4 GHz. A
     * hotspot that already runs keeps its band.
     */
    fun enableAp(state: Int, userId: Int = 0) {
        LogUtils.i(TAG, "enableAp state=$state userId=$userId oldPhoneType=$oldPhoneType")
        wanted5G = state == STATE_5G
        getHotspot().start()
        getConnectionManager().run {
            setApCallback(apCallback)
            setWantedBand(if (wanted5G) 1 else 0)
            enableAp(true, null)
        }
    }

    /** Name and password of the running hotspot, null while it is off. */
    fun getWifiApInfo(): ApInfo? = getConnectionManager().apInfo

    fun is5GBand(): Boolean = getConnectionManager().apBand == 1

    fun registerCallback(callback: WifiApCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun unregisterCallback(callback: WifiApCallback) {
        callbacks.remove(callback)
    }

    /**
     * The hotspot came up with new settings: the registered screens pick the band and draw the
     * QR code again.
     */
    private fun onApConfigChanged(info: ApConfigInfo?) {
        LogUtils.i(TAG, "onApConfigChanged 5G=${info?.isSupport5G()} wanted5G=$wanted5G")
        callbacks.forEach { it.onApConfigChanged(info) }
    }
}
