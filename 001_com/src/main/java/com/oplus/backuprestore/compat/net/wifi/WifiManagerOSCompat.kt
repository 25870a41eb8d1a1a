/*
 * Forwards every Wi-Fi and hotspot operation to one delegate picked by OS version, trying the most
 * specific match first. Selection is lazy and happens once per instance, and after that each call
 * is a plain pass-through. When no delegate exists, the accessors fall back to false, 0, -1 or
 * null. The methods declared to throw let the delegate's exception reach the caller unchanged.
 * Callers therefore see the behavior of whichever subclass matched, including its own error
 * handling and defaults.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Parcelable
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.compat.utils.util.UnSupportedApiVersionException

/**
 * WifiManager compat
 *
 */
open class WifiManagerOSCompat : WifiManagerCompat() {
    // -------------------------------- variable ----------------------------------
    @Volatile
    private var cachedCompat: WifiManagerOSCompat? = null
    private val compat: WifiManagerOSCompat?
        get() {
            // Order matters: a device reporting 11.3 gets the V113 delegate even if it is also at
            // least R. For example, an R device without 11.3 gets VR, and anything below O gets
            // VL.
            if (null == cachedCompat) {
                cachedCompat = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                    WifiManagerOSCompatV113()
                } else if (AppUtil.isAtLeastR()) {
                    WifiManagerOSCompatVR()
                } else if (AppUtil.isAtLeastQ()) {
                    WifiManagerOSCompatVQ()
                } else if (AppUtil.isAtLeastP()) {
                    WifiManagerOSCompatVP()
                } else if (AppUtil.isAtLeastO()) {
                    WifiManagerOSCompatVO()
                } else {
                    WifiManagerOSCompatVL()
                }
            }
            return cachedCompat
        }

    // ------------------------------ method ------------------------------
    override fun setWifiEnabled(enabled: Boolean) {
        compat?.setWifiEnabled(enabled)
    }

    override fun isWifiEnabled(isOpen: Boolean): Boolean {
        return compat?.isWifiEnabled(isOpen)?:false
    }

    override fun setWifiApEnable(config: Parcelable?, enable: Boolean,
                                 callback: ConnectivityManagerCompat.ApStateCallback?): Boolean {
        return compat?.setWifiApEnable(config, enable, callback)?:false
    }

    override fun isWifiApEnabled(isOpen: Boolean): Boolean {
        return compat?.isWifiApEnabled(isOpen)?:false
    }

    override fun getWifiApConfiguration(): Parcelable? {
        return compat?.getWifiApConfiguration()
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApConfiguration(config: Parcelable?): Boolean {
        // A PrintSdkInfoException thrown by the delegate propagates unchanged.
        return compat?.setWifiApConfiguration(config)?:false
    }

    /**
     * Wifi AP state
     *
     * @return the Wifi AP state, or -1 if no compat is available
     */
    open val wifiApState: Int
        get() = compat?.wifiApState?:-1

    /**
     * Whether dual band is supported
     *
     * @return true if dual band is supported, otherwise false
     */
    open val supportsDualBand: Boolean
        get() = compat?.supportsDualBand?:false

    override fun is5GSupported(): Boolean {
        return compat?.is5GSupported()?:false
    }

    override fun forgetNetwork(ssid: String?, callback: WifiOperationCallback?) {
        compat?.forgetNetwork(ssid, callback)
    }

    override fun isStaApConcurrencySupported2(): Boolean {
        return compat?.isStaApConcurrencySupported2()?:false
    }

    open fun getCompatApBand(apConfig: Parcelable?): Int {
        // Returns 0 when there is no delegate. The V113 delegate returns 1 for a 5GHz band and 0
        // otherwise.
        return compat?.getCompatApBand(apConfig)?:0
    }

    override fun getSimpleWifiApConfiguration(apConfig: Parcelable?): SimpleWifiApConfig? {
        return compat?.getSimpleWifiApConfiguration(apConfig)
    }

    @Throws(PrintSdkInfoException::class)
    override fun updateWifiApConfiguration(oldWifiApConfig: SimpleWifiApConfig?,
                                           ssid: String?,
                                           md: String?,
                                           band: Int,
                                           securityType: Int): Parcelable? {
        // Returns null when there is no delegate. The delegate decides how the old values and the
        // new arguments combine.
        return compat?.updateWifiApConfiguration(oldWifiApConfig, ssid, md, band, securityType)
    }

    @Throws(UnSupportedApiVersionException::class)
    override fun connect(wifiManager: WifiManager, config: WifiConfiguration?, callback: WifiOperationCallback?) {
        // Exceptions from the delegate, such as UnSupportedApiVersionException, reach the caller.
        compat?.connect(wifiManager, config, callback)
    }
}
