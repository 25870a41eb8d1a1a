/*
 * Keeps the permission-checked read from V113 and replaces only the write, which goes through the
 * wrapper TelephonyManager; runCatching logs any Throwable instead of throwing it.
 */
package com.oplus.backuprestore.compat.telephony

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.telephony.TelephonyManager as DataEnabler

class TelephonyManagerCompatVU : TelephonyManagerCompatV113() {
    companion object {
        private const val TAG21 = "TelephonyManagerCompatVU"
    }

    override fun setDataEnabled2(enabled: Boolean) {
        kotlin.runCatching {
            DataEnabler.setEnabled(enabled)
        }.onFailure { e ->
            LogUtils.w(TAG21, "setDataEnabled ${e.message}")
        }
    }
}
