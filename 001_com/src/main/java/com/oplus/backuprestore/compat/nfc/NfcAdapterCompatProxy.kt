/*
 * Forwards NFC toggling to a wrapped adapter; the no-argument constructor obtains it from
 * createNfcAdapter.
 */
package com.oplus.backuprestore.compat.nfc

import app.nfc.createNfcAdapter

class NfcAdapterCompatProxy(compat: INfcAdapterCompat) : INfcAdapterCompat {
    private val mProxy = compat

    override fun setNfcEnabled(enabled: Boolean): Boolean {
        return mProxy.setNfcEnabled(enabled)
    }

    constructor() : this(createNfcAdapter())
}
