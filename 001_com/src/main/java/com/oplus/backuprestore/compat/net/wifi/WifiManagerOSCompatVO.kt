/*
 * Replaces the reflective AP toggle with a two-step flow: enabling first stores the config through
 * setWifiApConfiguration and then starts tethering, while disabling only stops tethering, both
 * through ConnectivityManagerCompat.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.os.Parcelable
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat

/**
 * A class provides the compat api of [WifiManager] method
 */
open class WifiManagerOSCompatVO : WifiManagerOSCompatVL() {

    companion object {
        private const val TAG = "WifiManagerOSCompatVO"
    }

    /**
     * Reports only whether the config write succeeded. Tethering starts even if that write failed
     * or threw, and disabling always returns false.
     */
    override fun setWifiApEnable(
        wifiConfig: Parcelable?,
        enable: Boolean,
        callback: ConnectivityManagerCompat.ApStateCallback?
    ): Boolean {
        var setResult = false
        if (enable) {
            try {
                setResult = setWifiApConfiguration(wifiConfig)
            } catch (e: Exception) {
                Logger.error(TAG, "setWifiApEnable setWifiApConfiguration exception:$e")
            }
            //open as two part
            ConnectivityManagerCompat.getInstance()
                .startTethering(0, false, callback)
        } else {
            ConnectivityManagerCompat.getInstance()
                .stopTethering(0)
        }
        return setResult
    }
}
