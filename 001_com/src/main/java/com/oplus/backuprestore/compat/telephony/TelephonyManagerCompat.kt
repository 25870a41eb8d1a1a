/*
 * Exposes a lazily built singleton that forwards every data-connection call to a proxy created by
 * reflection from its class name.
 */
package com.oplus.backuprestore.compat.telephony

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

class TelephonyManagerCompat(private val proxy: ITelephonyManagerCompat) : ITelephonyManagerCompat by proxy {
    companion object {
        @JvmStatic
        fun getInstance(): TelephonyManagerCompat {
            return InstanceHolder.compat
        }

        object InstanceHolder {
            /**
             * Built once, when InstanceHolder is first touched; the cast throws if the created
             * object does not implement ITelephonyManagerCompat.
             */
            val proxy: ITelephonyManagerCompat = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatProxy") as ITelephonyManagerCompat

            val compat = TelephonyManagerCompat(proxy)
        }
    }
}
