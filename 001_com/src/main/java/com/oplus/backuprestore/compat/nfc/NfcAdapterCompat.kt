/*
 * Exposes one process-wide NFC compat object that forwards every call to a proxy created
 * reflectively by class name.
 */
package com.oplus.backuprestore.compat.nfc

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

class NfcAdapterCompat(
        proxy: INfcAdapterCompat):
        INfcAdapterCompat {
    private val mProxy: INfcAdapterCompat = proxy

    override fun setNfcEnabled(enable: Boolean): Boolean {
        return mProxy.setNfcEnabled(enable)
    }

    companion object {
        @JvmStatic
        val instance: NfcAdapterCompat
            get() = Holder.nfcAdapterCompat

        /**
         * Holder is initialized on first access to instance, so the reflective lookup runs once,
         * lazily, under JVM class-initialization locking.
         */
        object Holder {
            val proxyInstance: INfcAdapterCompat =
                    ReflectClassNameInstance.newInstance(
                            "com.oplus.backuprestore.compat.nfc.NfcAdapterCompatProxy") as INfcAdapterCompat

            val nfcAdapterCompat: NfcAdapterCompat = NfcAdapterCompat(proxyInstance)
        }
    }
}
