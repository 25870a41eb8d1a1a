/*
 * Drives tethering on 11.3 through ConnectivityManagerNative, passing it a ConnectivityManager
 * fetched from the application context when the object is built. Caller callbacks are adapted to
 * the native listener interface. The three-argument start passes a null handler.
 * isNetworkConnected is not overridden, so it comes from the VO parent.
 */
package com.oplus.backuprestore.compat.net

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.compat.net.ConnectivityManagerNative

class ConnectivityManagerOSCompatV113 : ConnectivityManagerOSCompatVO() {

    // -------------------------------- variable ----------------------------------
    private var connectivityManager2: ConnectivityManager =
        OSO2OSApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun stopTethering(type: Int) {
        try {
            // Errors are only logged, so the caller gets no signal that stopping failed.
            ConnectivityManagerNative.stopTethering(type)
        } catch (e: Exception) {
            Logger.error(TAG, "stopTethering exception:" + e)
        }
    }
    /**
     * Failures are logged here; as in VO, the callback is told onTetheringFailed when
     * the native call throws.
     */
    override fun startTethering(type: Int, showProvisioningUi: Boolean, callback: ApStateCallback?,
                                handler: Handler?) {
        try {
            // The caller's handler is passed straight through. The adapter is built even when
            // callback is null.
            ConnectivityManagerNative.startTethering(connectivityManager2, type,
                    showProvisioningUi, TetheringCallback(callback), handler)
        } catch (e: Exception) {
            Logger.error(TAG, "startTethering exception:" + e)
            callback?.onTetheringFailed()
        }
    }

    override fun startTethering(type: Int, showProvisioningUi: Boolean, callback: ApStateCallback?) {
        // Same as the four-argument form with no handler, so the native call decides which thread
        // runs the callbacks.
        startTethering(type, showProvisioningUi, callback, null)
    }

    /**
     * Adapts the native start listener to ApStateCallback. With a null callback, both events are
     * dropped.
     */
    private class TetheringCallback constructor(private val callback: ConnectivityManagerCompat.ApStateCallback?)
        : ConnectivityManagerNative.OnStartTetheringCallbackNative {
        override fun onTetheringStarted() {
            callback?.onTetheringStarted()
        }

        override fun onTetheringFailed() {
            callback?.onTetheringFailed()
        }
    }

    companion object {
        private const val TAG = "ConnectivityManagerOSCompatV113"
    }
}
