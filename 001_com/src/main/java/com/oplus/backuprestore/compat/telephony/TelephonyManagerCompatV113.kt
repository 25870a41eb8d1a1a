/*
 * Reads the mobile data switch through the platform TelephonyManager and writes it through
 * TelephonyManagerNative. A missing permission is treated as data off, and write failures are
 * logged instead of thrown.
 */
package com.oplus.backuprestore.compat.telephony

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.compat.telephony.TelephonyManagerNative as DataSwitch

@TargetApi(Build.VERSION_CODES.R)
open class TelephonyManagerCompatV113 : ITelephonyManagerCompat {
    companion object {
        private const val TAG = "TelephonyManagerCompatV113"
    }

    /**
     * Fetched once per instance from the application context; the cast throws if the system
     * service returns null.
     */
    val telephonyManager: TelephonyManager =
            SdkCompatO2OSApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    override fun isDataEnabled2(): Boolean {
        // Without ACCESS_NETWORK_STATE the platform getter is never called and the result is
        // false, so callers cannot tell a denied permission from disabled data.
        return if (ContextCompat.checkSelfPermission(SdkCompatO2OSApplication.appContext, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.isDataEnabled
        } else {
            false
        }
    }

    override fun setDataEnabled2(enabled: Boolean) {
        try {
            // Any exception from the native switch is caught and logged, so the call returns
            // normally and the data state may be unchanged.
            DataSwitch.setEnabled(enabled)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setDataEnabled exception:$e")
        }
    }
}
