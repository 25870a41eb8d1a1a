/*
 * Declares the Wi-Fi, hotspot, tethering and soft-AP operations that WifiManagerCompat exposes and
 * that WifiManagerCompatProxy forwards, so callers depend on this contract rather than on one
 * concrete implementation. It extends ReflectClassNameInstance, the type through which
 * WifiManagerCompat's holder creates an implementation from a class name. Networks and
 * configurations cross it as Parcelable or platform types.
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

interface IWifiManagerCompat : ReflectClassNameInstance {
    /**
     * Defaults declared here apply to every call made through this interface, so
     * setHotspotEnabled() with no argument passes false; Kotlin does not let overriding methods
     * declare defaults of their own.
     */
    fun setHotspotEnabled(enabled: Boolean = false): Boolean
    fun getApConfig(): Parcelable?
    fun getApState(): Int
    fun isApEnabled(): Boolean
    @Throws(PrintSdkInfoException::class)
    fun startTethering(handle: WifiNetworkHandle?, type: Int, flags: Int)
    fun isWifiEnabled(): Boolean
    fun isHotspotSupported(): Boolean
    fun getWifiState(): Int
    fun isWifiSupported(): Boolean
    fun registerListener(name: String?, callback: WifiCallback?)
    fun getNetwork(parcelable: Parcelable?): WifiNetworkHandle?
    fun connect(parcelable: Parcelable?, autoJoin: Boolean, callback: ConnectivityManagerCompat.TetheringCallback?): Boolean
    fun addNetwork(parcelable: Parcelable?): Int
    @Throws(UnSupportedApiVersionException::class, UnSupportedOsVersionException::class)
    fun startSoftAp(wifiManager: WifiManager, configuration: WifiConfiguration?, callback: WifiCallback? = null)
    @Throws(PrintSdkInfoException::class)
    fun enableNetwork(parcelable: Parcelable?): Boolean
    fun getConnectionInfo(): WifiInfo?
    fun setWifiEnabled(enabled: Boolean)
    fun isHotspotEnabled(): Boolean
    fun isConnected(): Boolean
    fun setAutoJoin(enabled: Boolean): Boolean
    @Throws(PrintSdkInfoException::class)
    fun createSoftAp(handle: WifiNetworkHandle?, apConfig: CallRecordXmlWriter, mode: Int): Parcelable?
    @Throws(UnSupportedApiVersionException::class)
    fun getConfiguredNetworks2(): List<WifiConfiguration>?
}
