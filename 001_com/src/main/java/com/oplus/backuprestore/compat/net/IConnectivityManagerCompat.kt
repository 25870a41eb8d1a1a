/*
 * Common contract for the version-specific connectivity implementations and for the proxy that
 * forwards to them. It covers network-state listeners, a connectivity check, and tethering start
 * and stop by type.
 */
package com.oplus.backuprestore.compat.net

import android.os.Handler
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.NetworkStateListener
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback

interface IConnectivityManagerCompat : ReflectClassNameInstance {

    fun addListener(listener: NetworkStateListener)

    fun isNetworkConnected(): Boolean

    /**
     * The implementations shown report a failed start through callback.onTetheringFailed() rather
     * than by throwing. With a null callback, a failure goes unreported.
     */
    fun startTethering2(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
        handler: Handler?
    )

    fun removeListener(listener: NetworkStateListener)

    fun startTetheringWithoutHandler(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?
    )

    fun stopTethering2(type: Int)
}
