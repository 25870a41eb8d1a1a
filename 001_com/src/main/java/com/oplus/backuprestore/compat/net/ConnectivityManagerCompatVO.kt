/*
 * Base implementation from API level 26. It checks whether the active network is connected, fans
 * network-type changes out to registered listeners, and starts and stops tethering through
 * ConnectivityManagerNative. Listener registration is counted by list size: the first addListener
 * registers one shared NetworkMonitor callback, and the removeListener that empties the list
 * unregisters it, so each add needs a matching remove. The V113, VU and VB subclasses replace only
 * the three tethering methods.
 */
package com.oplus.backuprestore.compat.net

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.NetworkStateListener
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import com.oplus.compat.net.ConnectivityManagerNative
import com.oplus.networklib.NetworkMonitor
import java.util.concurrent.CopyOnWriteArrayList

@TargetApi(Build.VERSION_CODES.O)
open class ConnectivityManagerCompatVO : IConnectivityManagerCompat {
    companion object {
        private const val TAG: String = "ConnectivityManagerCompatVO"
    }

    private val connectivityManager =
        SdkCompatO2OSApplication.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Copy-on-write, so the callback's forEach walks a snapshot that concurrent adds or removes do
     * not disturb. Duplicates are kept, so a listener added twice is notified twice and must be
     * removed twice.
     */
    private val listeners = CopyOnWriteArrayList<NetworkStateListener>()

    // Forwards every network change to all registered listeners
    private val networkCallback = object : NetworkMonitor.NetworkChangeCallback {
        override fun onNetworkChanged(state: NetworkMonitor.NetworkType) {
            // return@forEach only ends the current lambda call, so every listener still receives
            // the converted type.
            listeners.forEach {
                return@forEach it.onNetworkTypeChanged(ConnectivityManagerCompat.convertNetworkType(state))
            }
        }
    }

    override fun addListener(listener: NetworkStateListener) {
        // Registration happens only on the empty-to-non-empty step. For example, adding A and then
        // B registers once.
        if (listeners.isEmpty()) {
            NetworkMonitor.register(SdkCompatO2OSApplication.appContext, networkCallback)
        }
        listeners.add(listener)
    }

    override fun isNetworkConnected(): Boolean {
        try {
            val info = connectivityManager.activeNetworkInfo
            // A null activeNetworkInfo yields false, as does any exception. A non-null one must be
            // both isConnected and in state CONNECTED.
            if (info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "isNetworkConnected exception:" + e)
        }
        return false
    }

    override fun startTethering2(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
        handler: Handler?
    ) {
        // A null callback stays null, so the native call gets no callback and the outcome is never
        // reported.
        val callbackWrapper = callback?.let { TetheringCallbackWrapper(it) }
        try {
            ConnectivityManagerNative.startTethering(
                connectivityManager,
                type,
                showProvisioningUi,
                callbackWrapper,
                handler
            )
        } catch (e: Exception) {
            LogUtils.w(TAG, "startTethering, exception: $e")
            // Failures here are reported to the caller, as in V113, VU and VB.
            callback?.onTetheringFailed()
        }
    }

    override fun removeListener(listener: NetworkStateListener) {
        listeners.remove(listener)
        // If the list is already empty, for example after removing a listener that was never
        // added, unregister is still called.
        if (listeners.isEmpty()) {
            NetworkMonitor.unregister(SdkCompatO2OSApplication.appContext, networkCallback)
        }
    }

    override fun startTetheringWithoutHandler(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?
    ) {
        // Same path as startTethering2 with a null handler, including its failure reporting.
        startTethering2(type, showProvisioningUi, callback, null)
    }

    override fun stopTethering2(type: Int) {
        try {
            // Only logged, because stop has no callback to notify.
            ConnectivityManagerNative.stopTethering(type)
        } catch (e: Exception) {
            LogUtils.w(TAG, "stopTethering, exception: $e")
        }
    }
}
