/*
 * Forwards every IConnectivityManagerCompat call unchanged to one delegate, by default whatever
 * ConnectivityCompatFactory.create() returns. The proxy adds no state or error handling of its
 * own. Listener bookkeeping, tethering failures and their callbacks are all handled by the
 * delegate.
 */
package com.oplus.backuprestore.compat.net

import android.os.Handler
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.NetworkStateListener
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import factory.ConnectivityCompatFactory

class ConnectivityManagerCompatProxy(
    compat: IConnectivityManagerCompat = ConnectivityCompatFactory.create()
) : IConnectivityManagerCompat {
    /**
     * Set once from the constructor argument and never replaced, so every call for the proxy's
     * lifetime reaches the same implementation and the same listener list.
     */
    private val delegate: IConnectivityManagerCompat = compat
    override fun addListener(listener: NetworkStateListener) {
        this.delegate.addListener(listener)
    }

    override fun isNetworkConnected(): Boolean {
        return this.delegate.isNetworkConnected()
    }

    override fun startTethering2(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
        handler: Handler?
    ) {
        this.delegate.startTethering2(type, showProvisioningUi, callback, handler)
    }

    override fun removeListener(listener: NetworkStateListener) {
        this.delegate.removeListener(listener)
    }

    override fun startTetheringWithoutHandler(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?
    ) {
        this.delegate.startTetheringWithoutHandler(type, showProvisioningUi, callback)
    }

    override fun stopTethering2(type: Int) {
        this.delegate.stopTethering2(type)
    }
}
