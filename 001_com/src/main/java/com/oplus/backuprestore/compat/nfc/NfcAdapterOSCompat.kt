/*
 * Routes NFC on/off requests to one of two implementations chosen by an OS version check. The
 * choice is made on first use and cached in a volatile field for the life of this object.
 */
package com.oplus.backuprestore.compat.nfc

import com.oplus.backuprestore.compat.os.OSVersionCompat

open class NfcAdapterOSCompat : NfcAdapterCompat() {
    @Volatile
    private var delegate: NfcAdapterOSCompat? = null

    private fun getDelegate(): NfcAdapterOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            NfcAdapterOSCompatV113()
        } else {
            NfcAdapterOSCompatVL()
        }.also {
            delegate = it
        })
    }

    override fun setNfcEnabled(enabled: Boolean): Boolean {
        return getDelegate()?.setNfcEnabled(enabled) ?: false
    }
}
