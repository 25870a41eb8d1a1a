/*
 * Replaces the direct WifiManager toggle with a request to a separate service package, which gets
 * the wanted state in the isEnable extra.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.content.Intent
import com.oplus.backuprestore.common.utils.Logger

/**
 * A class provides the compat api of [WifiManager] method
 */
open class WifiManagerOSCompatVQ : WifiManagerOSCompatVP() {

    /**
     * startService returns before the radio changes state, and any exception is only logged at
     * info level, so callers learn the outcome only through isWifiEnabled.
     */
    override fun setWifiEnabled(enable: Boolean) {
        try {
            val intent = Intent("com.ixlalor.backuprestore.ap.wifi.enable")
            intent.setPackage("com.ixlalor.backuprestore.remoteservice")
            intent.putExtra("isEnable", enable)
            resolveCompat().startService(intent)
        } catch (e: Exception) {
            Logger.info(TAG, "setWifiEnabled :$e")
        }
    }

    companion object {
        private const val TAG = "WifiManagerOSCompatVQ"
    }
}
