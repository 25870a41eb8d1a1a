/*
 * Adapts TetheringCallback to ConnectivityManagerNative's start callback, forwarding both events
 * one to one. VO builds it only for a non-null callback.
 */
package com.oplus.backuprestore.compat.net

import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import com.oplus.compat.net.ConnectivityManagerNative

class TetheringCallbackWrapper(private val callback: TetheringCallback) :
    ConnectivityManagerNative.OnStartTetheringCallbackNative {
    override fun onTetheringFailed() {
        callback.onTetheringFailed()
    }

    public override fun onTetheringStarted() {
        callback.onTetheringStarted()
    }
}
