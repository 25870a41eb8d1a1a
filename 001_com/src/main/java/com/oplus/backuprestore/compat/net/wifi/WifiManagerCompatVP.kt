/*
 * Overrides only the 5GHz check: support is reported whenever SoftApUtils.supports5GSoftAp says
 * so, otherwise the inherited dual-band and 5GHz-band test decides.
 */
package com.oplus.backuprestore.compat.net.wifi

import com.oplus.backuprestore.common.utils.LogUtils
import softap.SoftApUtils

open class WifiManagerCompatVP : WifiManagerCompatVO() {
    companion object {
        const val TAG12 = "WifiManagerCompatVP"
    }

    override fun isWifiEnabled(): Boolean {
        val is5GSupported = if (SoftApUtils.supports5GSoftAp(contextLazy)) {
            true
        } else {
            isApEnabled() && wifiManager.is5GHzBandSupported
        }
        LogUtils.d(TAG12, "is5GSupported:$is5GSupported")
        return is5GSupported
    }
}
