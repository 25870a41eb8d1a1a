/*
 * Implements tethering and the connectivity check directly on the platform ConnectivityManager,
 * taken from the application context. Start requests wrap the caller's callback in an
 * OnStartTetheringCallback adapter. Every method catches exceptions, so a failure ends in a log
 * line, a failed callback or a false result rather than a throw.
 */
package com.oplus.backuprestore.compat.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication

open class ConnectivityManagerOSCompatVO : ConnectivityManagerOSCompat() {

    // -------------------------------- variable ----------------------------------
    private var connectivityManager: ConnectivityManager =
        OSO2OSApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun stopTethering(type: Int) {
        try {
            connectivityManager.stopTethering(type)
        } catch (e: Exception) {
            Logger.error(TAG, "stopTethering, exception: $e")
        }
    }

    override fun startTethering(type: Int, showProvisioningUi: Boolean, callback: ApStateCallback?,
                                handler: Handler?) {
        // A null callback stays null, so the platform receives no listener at all instead of an
        // adapter around null.
        val tetheringCallback = callback?.let { TetheringCallbackVO(it) }
        try {
            connectivityManager.startTethering(
                type, showProvisioningUi, tetheringCallback, handler)
        } catch (e: Exception) {
            Logger.error(TAG, "startTethering, exception: $e")
            callback?.onTetheringFailed()
        }
    }

    override fun startTethering(type: Int, showProvisioningUi: Boolean, callback: ApStateCallback?) {
        // Delegates with a null handler, so callback delivery is left to the platform's default.
        startTethering(type, showProvisioningUi, callback, null)
    }

    override fun isNetworkConnected(): Boolean {
        try {
            val activeNetInfo = connectivityManager.activeNetworkInfo
            // All three conditions must hold: the info is present, it reports connected, and its
            // state is CONNECTED. A null info (no active network) or any exception yields false.
            if (activeNetInfo != null && activeNetInfo.isConnected &&
                activeNetInfo.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        } catch (e: Exception) {
            Logger.error(TAG, "isNetworkConnected exception:" + e)
        }
        return false
    }

    /**
     * Holds a non-null callback, which the null check before the start call guarantees.
     */
    private class TetheringCallbackVO constructor(private val callback: ConnectivityManagerCompat.ApStateCallback)
        : ConnectivityManager.OnStartTetheringCallback() {
        override fun onTetheringStarted() {
            callback.onTetheringStarted()
        }

        override fun onTetheringFailed() {
            callback.onTetheringFailed()
        }
    }

    companion object {
        private const val TAG = "ConnectivityManagerOSCompatVO"
    }
}
