/*
 * Starts and stops tethering through ConnectivityManagerNative and inherits the listener and
 * connectivity-check methods from the VO implementation unchanged. A start wraps the caller's
 * callback in V113StartTetheringCallback and, if the native call throws, logs the error and calls
 * onTetheringFailed instead. A failed stop is only logged.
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
import com.oplus.compat.net.ConnectivityManagerNative

@TargetApi(Build.VERSION_CODES.R)
open class ConnectivityManagerCompatV113 : ConnectivityManagerCompatVO() {
    companion object {
        private const val TAG: String = "ConnectivityManagerCompatV113"
    }

    /**
     * The parent's connectivityManager is private, so this class looks up its own instance from
     * the application context when it is constructed.
     */
    private val connectivityManager2 =
        SdkCompatO2OSApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun startTethering2(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
        handler: Handler?
    ) {
        // As in the parent class, a failure is logged and reported to the callback.
        try {
            // The adapter is created even for a null callback, whereas VO passes null when no
            // callback is given.
            ConnectivityManagerNative.startTethering(
                connectivityManager2,
                type,
                showProvisioningUi,
                V113StartTetheringCallback(callback),
                handler
            )
        } catch (e: Exception) {
            LogUtils.w(TAG, "startTethering exception:" + e)
            callback?.onTetheringFailed()
        }
    }

    override fun startTetheringWithoutHandler(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?
    ) {
        // Uses the same native start with a null handler, so the adapter and failure reporting are
        // identical.
        startTethering2(type, showProvisioningUi, callback, null)
    }

    override fun stopTethering2(type: Int) {
        try {
            // This native stop takes only the type, with no ConnectivityManager, and has no
            // callback to notify.
            ConnectivityManagerNative.stopTethering(type)
        } catch (e: Exception) {
            LogUtils.w(TAG, "stopTethering exception:" + e)
        }
    }
}
