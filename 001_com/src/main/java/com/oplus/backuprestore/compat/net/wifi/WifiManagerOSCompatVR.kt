package com.oplus.backuprestore.compat.net.wifi

/**
 * A class provides the compat api of [WifiManager] method
 */
open class WifiManagerOSCompatVR : WifiManagerOSCompatVQ() {

    /**
     * Always true, so is5GSupported up the chain rests on the brand check and the platform 5 GHz
     * flag only.
     */
    override fun supportsDualBand(): Boolean {
        return true
    }

    /**
     * Uses the public platform property here instead of the fixed false of the base class.
     */
    override fun isStaApConcurrencySupported2(): Boolean {
        return getWifiManager().isStaApConcurrencySupported
    }

}
