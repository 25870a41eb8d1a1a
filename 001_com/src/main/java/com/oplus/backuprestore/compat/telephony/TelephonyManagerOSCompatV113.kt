/*
 * Reads the data state from the public TelephonyManager property and sets it through a library
 * call. Exceptions from the setter are logged and swallowed, so callers see no failure.
 */
package com.oplus.backuprestore.compat.telephony

import com.oplus.backuprestore.common.utils.Logger

open class TelephonyManagerOSCompatV113 : TelephonyManagerOSCompat() {

    companion object {
        private const val TAG = "TelephonyManagerOSCompatV113"
    }

    override fun isDataEnabled2(): Boolean {
        return getTelephonyManager().isDataEnabled
    }

    override fun setDataEnabled2(enabled: Boolean) {
        try {
            com.oplus.compat.g.a.a(enabled)
        } catch (e: Exception) {
            Logger.d(TAG, "setDataEnabled exception:$e")
        }
    }
}
