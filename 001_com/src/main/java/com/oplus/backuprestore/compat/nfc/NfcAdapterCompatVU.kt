/*
 * Toggles NFC through the wrapper NfcAdapter's static enable and disable.
 */
package com.oplus.backuprestore.compat.nfc

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.nfc.NfcAdapter

class NfcAdapterCompatVU : INfcAdapterCompat {
    override fun setNfcEnabled(enabled: Boolean): Boolean {
        // runCatching traps any Throwable, including Errors, then logs its message and yields
        // false.
        return runCatching {
            if (enabled) NfcAdapter.enable()
            else NfcAdapter.disable()
        }.onFailure {
            LogUtils.e(TAG, "setNfcEnabled exception:${it.message}")
        }.getOrDefault(false)
    }

    companion object {
        private const val TAG = "NfcAdapterCompatVU"
    }
}
