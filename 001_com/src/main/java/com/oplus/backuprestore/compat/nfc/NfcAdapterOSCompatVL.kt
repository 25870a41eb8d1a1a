/*
 * Toggles NFC through reflection. It fetches the adapter with the static getNfcAdapter(Context),
 * passing the application context, then invokes enable or disable on that adapter by name and
 * reports the Boolean it returns.
 */
package com.oplus.backuprestore.compat.nfc

import android.content.Context
import android.nfc.NfcAdapter
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication

class NfcAdapterOSCompatVL : NfcAdapterOSCompat() {
    companion object {
        private const val TAG = "NfcAdapterOSCompat"
    }

    override fun setNfcEnabled(enabled: Boolean): Boolean {
        var ret = false
        try {
            // getNfcAdapter is static, so the target object is null and only the Context argument
            // is supplied.
            val nfcAdapter = ReflectionUtils.invokeMethod(
                null,
                NfcAdapter::class.java,
                "getNfcAdapter",
                arrayOf(Context::class.java),
                arrayOf(OSO2OSApplication.appContext)
            )
            // A result that is missing or not a Boolean becomes false. An exception leaves ret at
            // its initial false and is only logged.
            ret = if (enabled) {
                (ReflectionUtils.invokeMethod(nfcAdapter, "android.nfc.NfcAdapter", "enable") as? Boolean) ?: false
            } else {
                (ReflectionUtils.invokeMethod(nfcAdapter, "android.nfc.NfcAdapter", "disable") as? Boolean) ?: false
            }
        } catch (e: Exception) {
            Logger.d(TAG, "setNfcEnabled exception:$e")
        }
        return ret
    }
}
