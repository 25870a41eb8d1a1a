/*
 * Gives the app one shared entry point for Wi-Fi, hotspot and soft-AP calls: getInstance returns a
 * singleton whose proxy is built by class name the first time Holder is touched. Each override
 * forwards its arguments unchanged to that proxy and returns its result, with no checks, caching
 * or state of its own, so exceptions from the proxy reach the caller as they are. The companion
 * also holds broadcast action names, an extra key and numeric constants that callers use to read
 * Wi-Fi and access-point states.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Parcelable
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplusx.sysapi.utils.exception.UnSupportedOsVersionException
import wificompat.CallRecordXmlWriter
import wificompat.WifiCallback
import wificompat.WifiNetworkHandle

/**
 * The constructor is public and takes any implementation, so other code can wrap its own proxy
 * instead of the one getInstance uses.
 */
class WifiManagerCompat(private val proxy: IWifiManagerCompat): IWifiManagerCompat {

    companion object {
        /**
         * These action strings must match the platform's broadcast action names exactly for an
         * intent filter to receive the broadcasts.
         */
        const val HOTSPOT_CLIENTS_CHANGED_ACTION: String = "android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED"
        const val AP_STATE_CHANGED_ACTION: String = "android.net.wifi.WIFI_AP_STATE_CHANGED"
        const val WIFI_STATE_EXTRA: String = "wifi_state"
        /**
         * The five access-point states take the contiguous values 10 to 14, in the order
         * disabling, disabled, enabling, enabled, failed.
         */
        const val AP_STATE_DISABLING: Int = 10
        const val AP_STATE_DISABLED: Int = 11
        const val AP_STATE_ENABLING: Int = 12
        const val AP_STATE_ENABLED: Int = 13
        const val AP_STATE_FAILED: Int = 14
        const val SECURITY_OPEN: Int = 0
        const val SECURITY_WEP: Int = 1
        const val SECURITY_PSK: Int = 2
        const val BAND_2GHZ: Int = 1
        const val BAND_5GHZ: Int = 2
        const val CHANNEL_WIDTH_40: Int = 4
        const val CHANNEL_WIDTH_80: Int = 6

        @JvmStatic
        fun getInstance(): WifiManagerCompat {
            return Holder.instance
        }

        // Loads the platform implementation by class name on first access.
        object Holder {
            /**
             * The string must name a class implementing IWifiManagerCompat, or the as cast throws
             * while Holder initializes; it names WifiManagerCompatProxy in this package, so
             * renaming or moving that class breaks the lookup. If initialization fails, the JVM
             * leaves Holder unusable for later calls in the same process.
             */
            val proxy: IWifiManagerCompat = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatProxy") as IWifiManagerCompat

            /**
             * The JVM initializes a class once, so concurrent first calls to getInstance all
             * receive this same instance.
             */
            val instance = WifiManagerCompat(proxy)
        }
    }

    /**
     * UNKNOWN is -1, so it cannot collide with the positive codes beside it.
     */
    object SoftApStateConstants {
        const val UNKNOWN = -1
        const val VALUE_1 = 1
        const val VALUE_2 = 2
        const val VALUE_3 = 3
    }

    object NetworkTypeConstants {
        const val VALUE_0 = 0
        const val VALUE_1 = 1
        const val VALUE_4 = 4
        const val VALUE_6 = 6
    }

    /**
     * Every override below forwards to proxy with the same arguments and returns its result;
     * called without an argument, this one still receives the interface default of false.
     */
    override fun setHotspotEnabled(enabled: Boolean): Boolean {
        return proxy.setHotspotEnabled(enabled)
    }

    override fun getApConfig(): Parcelable? {
        return proxy.getApConfig()
    }

    override fun getApState(): Int {
        return proxy.getApState()
    }

    override fun isApEnabled(): Boolean {
        return proxy.isApEnabled()
    }

    @Throws(PrintSdkInfoException::class)
    override fun startTethering(handle: WifiNetworkHandle?, type: Int, flags: Int) {
        return proxy.startTethering(handle, type, flags)
    }

    override fun isWifiEnabled(): Boolean {
        return proxy.isWifiEnabled()
    }

    override fun isHotspotSupported(): Boolean {
        return proxy.isHotspotSupported()
    }

    override fun getWifiState(): Int {
        return proxy.getWifiState()
    }

    override fun isWifiSupported(): Boolean {
        return proxy.isWifiSupported()
    }

    override fun registerListener(name: String?, callback: WifiCallback?) {
        return proxy.registerListener(name, callback)
    }

    override fun getNetwork(parcelable: Parcelable?): WifiNetworkHandle? {
        return proxy.getNetwork(parcelable)
    }

    override fun connect(parcelable: Parcelable?, autoJoin: Boolean, callback: ConnectivityManagerCompat.TetheringCallback?): Boolean {
        return proxy.connect(parcelable, autoJoin, callback)
    }

    override fun addNetwork(parcelable: Parcelable?): Int {
        return proxy.addNetwork(parcelable)
    }

    @Throws(UnSupportedApiVersionException::class, UnSupportedOsVersionException::class)
    override fun startSoftAp(wifiManager: WifiManager, configuration: WifiConfiguration?, callback: WifiCallback?) {
        return proxy.startSoftAp(wifiManager, configuration, callback)
    }

    @Throws(PrintSdkInfoException::class)
    override fun enableNetwork(parcelable: Parcelable?): Boolean {
        return proxy.enableNetwork(parcelable)
    }

    override fun getConnectionInfo(): WifiInfo? {
        return proxy.getConnectionInfo()
    }

    override fun setWifiEnabled(enabled: Boolean) {
        return proxy.setWifiEnabled(enabled)
    }

    override fun isHotspotEnabled(): Boolean {
        return proxy.isHotspotEnabled()
    }

    override fun isConnected(): Boolean {
        return proxy.isConnected()
    }

    override fun setAutoJoin(enabled: Boolean): Boolean {
        return proxy.setAutoJoin(enabled)
    }

    @Throws(PrintSdkInfoException::class)
    override fun createSoftAp(handle: WifiNetworkHandle?, apConfig: CallRecordXmlWriter, mode: Int): Parcelable? {
        return proxy.createSoftAp(handle, apConfig, mode)
    }

    @Throws(UnSupportedApiVersionException::class)
    override fun getConfiguredNetworks2(): List<WifiConfiguration>? {
        return proxy.getConfiguredNetworks2()
    }
}
