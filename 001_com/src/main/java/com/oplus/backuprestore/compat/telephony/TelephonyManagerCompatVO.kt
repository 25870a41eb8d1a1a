package com.oplus.backuprestore.compat.telephony

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Replaces the parent's reflective calls with the public isDataEnabled property, and reuses the
 * telephonyManager field it inherits.
 */
@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.O)
class TelephonyManagerCompatVO : TelephonyManagerCompatVL() {
    companion object {
        private const val TAG20 = "TelephonyManagerCompatVO"
    }

    /**
     * Unlike V113, this read runs no permission check and catches nothing.
     */
    override fun isDataEnabled2(): Boolean {
        return this.telephonyManager.isDataEnabled
    }

    override fun setDataEnabled2(enabled: Boolean) {
        try {
            // Exceptions from the setter are logged as warnings rather than passed on to the
            // caller.
            this.telephonyManager.isDataEnabled = enabled
        } catch (e: Exception) {
            LogUtils.w(TAG20, "setDataEnabled exception: $e")
        }
    }
}
