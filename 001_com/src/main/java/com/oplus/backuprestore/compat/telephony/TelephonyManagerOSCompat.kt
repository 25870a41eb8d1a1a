/*
 * Routes mobile-data queries and toggles to one version-specific implementation, chosen on first
 * use. OS 11.3 gets V113. Otherwise, API O or later gets VO and older releases get VL. Every
 * instance, delegates included, fetches the TelephonyManager when it is built.
 */
package com.oplus.backuprestore.compat.telephony

import android.content.Context
import android.telephony.TelephonyManager

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

open class TelephonyManagerOSCompat : TelephonyManagerCompat() {

    companion object{
        private const val TAG = "TelephonyManagerOSCompat"
    }

    /**
     * This is obtained during construction, so the application context must be ready before any
     * instance, including a delegate, is created.
     */
    private val telephonyManager: TelephonyManager =
        OSO2OSApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    protected fun getTelephonyManager(): TelephonyManager {
        return telephonyManager
    }

    @Volatile
    private var cachedDelegate: TelephonyManagerOSCompat? = null
        get() {
            return field ?: when {
                OSVersionCompat.getInstance().isOsVersion11_3() -> {
                    TelephonyManagerOSCompatV113()
                }
                else -> {
                    if (AppUtil.isAtLeastO()) TelephonyManagerOSCompatVO() else TelephonyManagerOSCompatVL()
                }
            }.also { field = it }
        }

    override fun isDataEnabled2(): Boolean {
        return cachedDelegate?.isDataEnabled2() ?: run {
            false
        }
    }

    override fun setDataEnabled2(enabled: Boolean) {
        cachedDelegate?.setDataEnabled2(enabled) ?: run {
            Logger.d(TAG, "telephonyManager is null")
        }
    }
}
