/*
 * Implements IWifiManagerCompat as the class that WifiManagerCompat's holder instantiates by name,
 * and delegates every call to a second IWifiManagerCompat obtained from
 * WifiProxyFactory.createDefault(). A call therefore passes through WifiManagerCompat, then this
 * class, then that delegate; each layer forwards the same arguments and returns the delegate's
 * result unchanged. The class keeps no state beyond the delegate reference, so its behavior is
 * whatever the delegate does.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Parcelable
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplusx.sysapi.utils.exception.UnSupportedOsVersionException
import wificompat.CallRecordXmlWriter
import wificompat.WifiCallback
import wificompat.WifiNetworkHandle
import wificompat.WifiProxyFactory

class WifiManagerCompatProxy(
    private val compat: IWifiManagerCompat = WifiProxyFactory.createDefault()
) : IWifiManagerCompat {

    /**
     * Each override forwards directly to compat and nothing is validated or caught here, so
     * exceptions from the delegate travel back through WifiManagerCompat to its caller.
     */
    override fun setHotspotEnabled(enabled: Boolean): Boolean {
        return compat.setHotspotEnabled(enabled)
    }

    override fun getApConfig(): Parcelable? {
        return compat.getApConfig()
    }

    override fun getApState(): Int {
        return compat.getApState()
    }

    override fun isApEnabled(): Boolean {
        return compat.isApEnabled()
    }

    @Throws(PrintSdkInfoException::class)
    override fun startTethering(handle: WifiNetworkHandle?, type: Int, flags: Int) {
        return compat.startTethering(handle, type, flags)
    }

    override fun isWifiEnabled(): Boolean {
        return compat.isWifiEnabled()
    }

    override fun isHotspotSupported(): Boolean {
        return compat.isHotspotSupported()
    }

    override fun getWifiState(): Int {
        return compat.getWifiState()
    }

    override fun isWifiSupported(): Boolean {
        return compat.isWifiSupported()
    }

    override fun registerListener(name: String?, callback: WifiCallback?) {
        return compat.registerListener(name, callback)
    }

    override fun getNetwork(parcelable: Parcelable?): WifiNetworkHandle? {
        return compat.getNetwork(parcelable)
    }

    override fun connect(parcelable: Parcelable?, autoJoin: Boolean, callback: ConnectivityManagerCompat.TetheringCallback?): Boolean {
        return compat.connect(parcelable, autoJoin, callback)
    }

    override fun addNetwork(parcelable: Parcelable?): Int {
        return compat.addNetwork(parcelable)
    }

    @Throws(UnSupportedApiVersionException::class, UnSupportedOsVersionException::class)
    override fun startSoftAp(wifiManager: WifiManager, configuration: WifiConfiguration?, callback: WifiCallback?) {
        return compat.startSoftAp(wifiManager, configuration, callback)
    }

    @Throws(PrintSdkInfoException::class)
    override fun enableNetwork(parcelable: Parcelable?): Boolean {
        return compat.enableNetwork(parcelable)
    }

    override fun getConnectionInfo(): WifiInfo? {
        return compat.getConnectionInfo()
    }

    override fun setWifiEnabled(enabled: Boolean) {
        return compat.setWifiEnabled(enabled)
    }

    override fun isHotspotEnabled(): Boolean {
        return compat.isHotspotEnabled()
    }

    override fun isConnected(): Boolean {
        return compat.isConnected()
    }

    override fun setAutoJoin(enabled: Boolean): Boolean {
        return compat.setAutoJoin(enabled)
    }

    @Throws(PrintSdkInfoException::class)
    override fun createSoftAp(handle: WifiNetworkHandle?, apConfig: CallRecordXmlWriter, mode: Int): Parcelable? {
        return compat.createSoftAp(handle, apConfig, mode)
    }

    @Throws(UnSupportedApiVersionException::class)
    override fun getConfiguredNetworks2(): List<WifiConfiguration>? {
        return compat.getConfiguredNetworks2()
    }
}
