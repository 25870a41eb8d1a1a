/*
 * Toggles NFC by reflection: it fetches the adapter through the static getNfcAdapter with the
 * application context, then invokes enable or disable on it by name.
 */
package com.oplus.backuprestore.compat.nfc

import android.content.Context
import android.nfc.NfcAdapter
import android.os.Build
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

open class NfcAdapterCompatVL : INfcAdapterCompat {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setNfcEnabled(enable: Boolean): Boolean {
        return try {
            // The receiver is null because getNfcAdapter is static.
            val nfcAdapter = ReflectUtils.invokeMethod(null, NfcAdapter::class.java,
                    "getNfcAdapter", arrayOf<Class<*>>(Context::class.java), arrayOf(SdkCompatO2OSApplication.appContext))
            // A null or non-Boolean result from the reflective call counts as false, as does any
            // Exception thrown along the way.
            if (enable) {
                (ReflectUtils.invokeMethod(nfcAdapter, "android.nfc.NfcAdapter", "enable") as? Boolean) ?: false
            } else {
                (ReflectUtils.invokeMethod(nfcAdapter, "android.nfc.NfcAdapter", "disable") as? Boolean) ?: false
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "setNfcEnabled exception:$e")
            false
        }
    }

    companion object {
        private const val TAG = "NfcAdapterCompatVL"
    }
}
