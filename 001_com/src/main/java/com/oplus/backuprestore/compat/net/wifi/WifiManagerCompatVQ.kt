/*
 * Adds two overrides to the Wi-Fi compat chain on top of WifiManagerCompatVP. getConnectionInfo
 * reads the current WifiInfo from the active network's capabilities. setWifiEnabled asks a service
 * in another package to switch Wi-Fi by intent. Both catch exceptions and log them, so callers get
 * null or nothing rather than a crash.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

open class WifiManagerCompatVQ : WifiManagerCompatVP() {
    override fun getConnectionInfo(): WifiInfo?
        {
            LogUtils.i(TAG13, "getWifiInfo")
            try {
                // If the active network is not Wi-Fi, transportInfo is not a WifiInfo and the cast
                // throws; the catch below turns that into null.
                val connectivityManager = SdkCompatO2OSApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                return connectivityManager.activeNetwork?.let {
                    connectivityManager.getNetworkCapabilities(it)?.let { capabilities ->
                        capabilities.transportInfo as WifiInfo
                    }
                }
            } catch (e : Exception) {
                LogUtils.e(TAG13, "getWifiInfo ${e.message}")
                return null
            }
        }

    override fun setWifiEnabled(enabled: Boolean) {
        if(DeviceUtilCompat.getInstance().isNewDeviceFlow) {
            return
        }
        try {
            // The explicit package limits the intent to that one service, and a start failure is
            // only logged, so the caller cannot tell whether Wi-Fi changed.
            Intent(ACTION_AP_WIFI_ENABLE).run {
                setPackage(REMOTE_SERVICE_PACKAGE)
                putExtra(EXTRA_IS_ENABLE, enabled)
                contextLazy.startService(this)
            }
        } catch(e: Exception) {
            LogUtils.i(TAG13, "setWifiEnabled :$e")
        }
    }

    companion object {
        const val TAG13 = "WifiManagerCompatVQ"
        const val ACTION_AP_WIFI_ENABLE = "com.ixlalor.backuprestore.ap.wifi.enable"
        const val REMOTE_SERVICE_PACKAGE = "com.ixlalor.backuprestore.remoteservice"
        const val EXTRA_IS_ENABLE = "isEnable"
    }
}
