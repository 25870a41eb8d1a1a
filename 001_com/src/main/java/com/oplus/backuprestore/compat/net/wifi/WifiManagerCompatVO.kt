/*
 * Changes only how the soft AP is switched. Enabling first stores the configuration through the
 * inherited enableNetwork, then starts tethering through ConnectivityManagerCompat, and disabling
 * stops tethering.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.os.Build
import android.os.Parcelable
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat

@TargetApi(Build.VERSION_CODES.P)
open class WifiManagerCompatVO : WifiManagerCompatVL() {
    companion object {
        const val TAG11 = "WifiManagerCompatVO"
    }

    override fun connect(
        wifiConfig: Parcelable?,
        enable: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ): Boolean {
        var result = false
        // Tethering starts even when storing the configuration failed. The returned value reflects
        // only that store step, while the callback receives the tethering outcome.
        if (enable) {
            try {
                result = enableNetwork(wifiConfig)
            } catch (e: java.lang.Exception) {
                LogUtils.w(TAG11, "setWifiApEnable setWifiApConfiguration exception:$e")
                result = false
            }
            ConnectivityManagerCompat.getInstance().startTetheringWithoutHandler(ConnectivityManager.TYPE_MOBILE, false, callback)
        } else {
            ConnectivityManagerCompat.getInstance().stopTethering2(ConnectivityManager.TYPE_MOBILE)
        }
        return result
    }
}
