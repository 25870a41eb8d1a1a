package com.oplus.phoneclone.connect.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.phoneclone.connect.WifiAp
import lib.clone.core.ap.ApManager

/**
 * State of the new phone's hotspot: on or off, its address, 5 GHz support.
 */
class WifiApUtils private constructor(private val context: Context) {

    companion object {
        private val sInstance by lazy { WifiApUtils(BackupRestoreApplication.getAppContext()) }

        @JvmStatic
        fun getInstance(): WifiApUtils = sInstance
    }

    /** Whether the hotspot runs (its name and password are known). */
    fun isApEnabled(): Boolean = WifiAp.getInstance().getWifiApInfo() != null

    /** The hotspot's address, the usual hotspot address until the system told another one. */
    fun getApIp(): String = WifiAp.getInstance().apIp ?: ApManager.DEFAULT_AP_IP

    /** Whether the phone is online through the mobile network (downloads would cost data). */
    fun isMobileConnected(): Boolean {
        // Without the service the phone counts as not on mobile data.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Only the active network counts; offline gives null and so false.
        return manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }

    /**
     * Whether this phone's Wi-Fi supports 5 GHz; false when the service is missing.
     */
    fun isApSupport5G(): Boolean =
        (context.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.is5GHzBandSupported == true
}
