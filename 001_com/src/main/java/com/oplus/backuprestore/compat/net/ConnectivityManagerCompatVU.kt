/*
 * Starts and stops tethering through com.oplus.wrapper.net.ConnectivityManager, built around the
 * platform ConnectivityManager, from Android 14 onward. The listener and connectivity methods come
 * unchanged from VO. Each start builds a fresh wrapper, adapts the caller's callback with
 * VUStartTetheringCallback, and turns any Throwable into a log line plus onTetheringFailed. Stop
 * only logs. VB extends this class.
 */
package com.oplus.backuprestore.compat.net

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback

@TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
open class ConnectivityManagerCompatVU : ConnectivityManagerCompatV113() {

    companion object {
        private const val TAG: String = "ConnectivityManagerCompatVU"
    }

    /**
     * The VO and V113 fields are private, so this class does its own lookup once, at construction.
     */
    private val connectivityManager2 =
        SdkCompatO2OSApplication.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun startTethering2(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
        handler: Handler?
    ) {
        try {
            // A new wrapper is built on every call, so nothing is cached between start and stop.
            com.oplus.wrapper.net.ConnectivityManager(connectivityManager2)
                .startTethering(
                    type,
                    showProvisioningUi,
                    VUStartTetheringCallback(callback),
                    handler
                )
        } catch (throwable: Throwable) {
            LogUtils.w(TAG, "startTethering exception:$throwable")
            callback?.onTetheringFailed()
        }
    }

    override fun startTetheringWithoutHandler(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?
    ) {
        // Reuses startTethering2 with a null handler, so the same wrapper, adapter and failure
        // handling apply.
        startTethering2(type, showProvisioningUi, callback, null)
    }

    override fun stopTethering2(type: Int) {
        try {
            com.oplus.wrapper.net.ConnectivityManager(connectivityManager2).stopTethering(type)
        } catch (throwable: Throwable) {
            LogUtils.w(TAG, "stopTethering exception:$throwable")
        }
    }
}
