/*
 * Switches NFC by calling a.a() to enable it or a.b() to disable it, and returns that call's
 * result.
 */
package com.oplus.backuprestore.compat.nfc

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.compat.d.a

class NfcAdapterOSCompatV113 : NfcAdapterOSCompat() {
    companion object {
        private const val TAG = "NfcAdapterOSCompat"
    }

    override fun setNfcEnabled(enabled: Boolean): Boolean {
        return try {
            if (enabled) {
                a.a()
            } else {
                a.b()
            }
        } catch (e: Exception) {
            // Any exception is logged and reported as false, so a thrown failure looks the same to
            // callers as a false result.
            Logger.d(TAG, "setNfcEnabled exception:$e")
            false
        }
    }
}
