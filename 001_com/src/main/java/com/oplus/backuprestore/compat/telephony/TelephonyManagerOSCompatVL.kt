/*
 * Reads and writes the mobile-data switch on older releases by calling TelephonyManager methods
 * through reflection.
 */
package com.oplus.backuprestore.compat.telephony

import android.telephony.TelephonyManager

import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

open class TelephonyManagerOSCompatVL : TelephonyManagerOSCompat() {

    override fun isDataEnabled2(): Boolean {
        // A null or non-Boolean result falls back to false.
        return ReflectionUtils.invokeMethod(
            getTelephonyManager(),
            TelephonyManager::class.java.name,
            "getDataEnabled"
        ) as? Boolean ?: false
    }

    override fun setDataEnabled2(enabled: Boolean) {
        // Boolean::class.java is the primitive boolean type here, which matches a
        // setDataEnabled(boolean) signature.
        ReflectionUtils.invokeMethod(
            getTelephonyManager(), TelephonyManager::class.java.name, "setDataEnabled",
            arrayOf(Boolean::class.java), arrayOf(enabled)
        )
    }
}
