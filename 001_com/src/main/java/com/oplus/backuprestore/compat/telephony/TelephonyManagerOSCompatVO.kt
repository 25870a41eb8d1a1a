/*
 * Uses the public TelephonyManager data methods on API O and later.
 */
package com.oplus.backuprestore.compat.telephony

import com.oplus.backuprestore.common.utils.Logger

open class TelephonyManagerOSCompatVO : TelephonyManagerOSCompatVL() {
    companion object{
        private const val TAG = "TelephonyManagerOSCompatVO"
    }

    override fun isDataEnabled2(): Boolean {
        return getTelephonyManager().isDataEnabled()
    }

    override fun setDataEnabled2(enabled: Boolean) {
        // Exceptions from the setter are logged and dropped, while the getter lets them reach the
        // caller.
        try {
            getTelephonyManager().setDataEnabled(enabled)
        } catch (e: Exception) {
            Logger.error(TAG, "setDataEnabled exception: $e")
        }
    }
}
