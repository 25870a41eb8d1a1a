/*
 * Calls the TelephonyManager methods getDataEnabled and setDataEnabled by reflection instead of
 * through direct calls.
 */
package com.oplus.backuprestore.compat.telephony

import android.content.Context
import android.telephony.TelephonyManager
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

open class TelephonyManagerCompatVL : ITelephonyManagerCompat {
    companion object {
        private const val TAG = "TelephonyManagerCompatVL"
    }

    val telephonyManager: TelephonyManager =
            SdkCompatO2OSApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    override fun isDataEnabled2(): Boolean {
        // A null or non-Boolean result from the reflective call becomes false.
        return ReflectUtils.invokeMethod(telephonyManager, "android.telephony.TelephonyManager", "getDataEnabled") as? Boolean
                ?: false
    }

    override fun setDataEnabled2(enabled: Boolean) {
        // The parameter type Boolean::class.java is the primitive boolean, so the lookup matches
        // setDataEnabled(boolean); the return value is ignored.
        ReflectUtils.invokeMethod(
                telephonyManager,
                "android.telephony.TelephonyManager", "setDataEnabled",
                arrayOf(Boolean::class.java),
                arrayOf(enabled)
        )
    }
}
