/*
 * Toggles NFC through NfcAdapterNative and returns its result.
 */
package com.oplus.backuprestore.compat.nfc

import android.os.Build
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.compat.nfc.NfcAdapterNative

class NfcAdapterCompatV113 : INfcAdapterCompat {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setNfcEnabled(enabled: Boolean): Boolean {
        // Any Exception from the native call is logged and reported as false; Errors are not
        // caught here.
        return try {
            if (enabled) NfcAdapterNative.enable() else NfcAdapterNative.disable()
        } catch (e: Exception) {
            LogUtils.e(TAG, "setNfcEnabled exception:$e")
            false
        }
    }

    companion object {
        private const val TAG = "NfcAdapterCompatV113"
    }
}
