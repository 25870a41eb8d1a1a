/*
 * Widens the 5 GHz check so that the brand-level capability from BrandUtils alone is enough, and
 * otherwise falls back to the inherited dual-band and is5GHzBandSupported test.
 */
package com.oplus.backuprestore.compat.net.wifi

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.utils.BrandUtils

/**
 * A class provides the compat api of [WifiManager] method
 */
open class WifiManagerOSCompatVP : WifiManagerOSCompatVO() {

    companion object {
        private const val TAG: String = "WifiManagerOSCompatVP"
    }

    /**
     * The brand check short-circuits, so the reflective dual-band read runs only when it is false.
     */
    override fun is5GSupported(): Boolean {
        val is5GSupported = (BrandUtils.supports5G(resolveCompat())
                || (supportsDualBand() && getWifiManager().is5GHzBandSupported))
        Logger.info(TAG, "is5GSupported:$is5GSupported")
        return is5GSupported
    }

}
