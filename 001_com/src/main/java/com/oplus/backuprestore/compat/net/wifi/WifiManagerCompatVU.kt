/*
 * Routes Android 14 soft AP operations through the com.oplus.wrapper WifiManager and
 * SoftApConfiguration wrappers. Reads such as AP state, current configuration, band and bandwidth
 * go through the wrapper, as do writes such as configuration, AP enable and connect. Most of these
 * catch every failure with runCatching and return a fixed fallback after logging. getApConfig
 * supplies the configuration that the inherited createSoftAp rebuilds, and enableNetwork writes
 * such a configuration back.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.wrapper.net.wifi.SoftApConfiguration as OriginalSoftApConfiguration
import com.oplus.wrapper.net.wifi.WifiManager as OriginalWifiManager
import com.oplusx.sysapi.utils.exception.UnSupportedOsVersionException
import com.oplus.wrapper.net.wifi.WifiManager as WifiApHelper
import wificompat.WifiCallback as ActionCallback
import wificompat.BandUtil

@RequiresApi(34)
class WifiManagerCompatVU : WifiManagerCompatVT() {
    override fun getApState(): Int
        {
            return runCatching {
                // Any failure yields WIFI_AP_STATE_FAILED instead of an exception.
                OriginalWifiManager(wifiManager).wifiApState
            }.onFailure {
                LogUtils.e(TAG17, "getWifiApState ${it.message}")
            }.getOrDefault(WifiManager.WIFI_AP_STATE_FAILED)
        }

    override fun getApConfig(): Parcelable? {
        return runCatching {
            WifiApHelper.getSoftApConfiguration()
        }.onFailure {
            LogUtils.e(TAG17, "getWifiApConfiguration ${it.message}")
        }.getOrNull()
    }

    override fun getWifiState(): Int
        {
            return try {
                WifiApHelper.getSoftApConfiguration()?.let {
                    // The bandwidth is found by matching the configuration's toString text. A
                    // configuration printing "mMaxChannelBandwidth = 6" gives 6, any other text or
                    // a null configuration gives -1, and a thrown error falls back to the parent's
                    // getWifiState.
                    if (it.toString().contains("mMaxChannelBandwidth = 6")) {
                        6
                    } else -1
                } ?: -1
            } catch (t: Throwable) {
                LogUtils.e(TAG17, "getMaxChannelBandwidth e:$t")
                super.getWifiState()
            }
        }

    /**
     * VT's version of this check is private, so this class carries its own public copy for
     * enableNetwork.
     */
    @Throws(PrintSdkInfoException::class)
    fun parseSoftApConfiguration(wifiConfig: Parcelable?): SoftApConfiguration? {
        if(null == wifiConfig) { return null }
        return if(wifiConfig is SoftApConfiguration) {
            wifiConfig
        } else {
            throw PrintSdkInfoException("wifi config must is SoftApConfiguration in Android R. " +
                    "wifiConfig:$wifiConfig")
        }
    }

    override fun registerListener(ssid: String?, listener: ActionCallback?) {
        // Only logs; no listener is registered and the callback is never called.
        LogUtils.i(TAG17, "android U, not support forget ssid ")
    }

    override fun addNetwork(config: Parcelable?): Int {
        return runCatching {
            // Any other Parcelable, including null, gives band 0, as does a failure inside the
            // wrapper or BandUtil.
            if (config is SoftApConfiguration) {
                BandUtil.toCompatBand(OriginalSoftApConfiguration(config).band)
            } else 0
        }.onFailure {
            LogUtils.e(TAG17, "getCompatApBand, ${it.message}")
        }.getOrDefault(0)
    }

    @Throws(UnSupportedOsVersionException::class)
    override fun startSoftAp(wifiManager: WifiManager, wifiConfiguration: WifiConfiguration?, callback: ActionCallback?) {
        LogUtils.i(TAG17, "connect")
        WifiApHelper.connect(wifiConfiguration, ConnectCallbackWrapper(callback))
    }

    override fun enableNetwork(config: Parcelable?): Boolean {
        return runCatching {
            // A config of the wrong type throws in parseSoftApConfiguration, and runCatching
            // reports that as false.
            WifiApHelper.setSoftApConfiguration(parseSoftApConfiguration(config))
        }.onFailure {
            LogUtils.e(TAG17, "setWifiApConfiguration ${it.message}")
        }.getOrDefault(false)
    }

    override fun setWifiEnabled(enabled: Boolean) {
        // Unlike the parent, this switches the AP directly through the wrapper, with no
        // new-device-flow check and no intent.
        runCatching {
            WifiApHelper.setWifiApEnabled(enabled)
        }.onFailure {
            LogUtils.e(TAG17, "setWifiEnabled ${it.message}")
        }
    }

    /**
     * Adapts wrapper connect results to ActionCallback; with a null callback the results are
     * dropped.
     */
    private class ConnectCallbackWrapper(private val callback: ActionCallback?) : WifiApHelper.ConnectCallback {
        override fun onFailure(reason: Int) {
            callback?.onFailure(reason)
        }

        override fun onSuccess() {
            callback?.onSuccess()
        }
    }

    companion object {
        const val TAG17: String = "WifiManagerCompatVU"
    }
}
