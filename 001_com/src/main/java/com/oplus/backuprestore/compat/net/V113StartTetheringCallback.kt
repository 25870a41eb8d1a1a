package com.oplus.backuprestore.compat.net

import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import com.oplus.compat.net.ConnectivityManagerNative

/**
 * Hands the vendor SDK's tethering result on to [callback]; a null callback drops it.
 */
class V113StartTetheringCallback(private val callback: TetheringCallback?) :
    ConnectivityManagerNative.OnStartTetheringCallbackNative {
    /**
     * Forwarded as is, with no thread switch; the null check keeps a missing callback from
     * throwing.
     */
    override fun onTetheringStarted() {
        callback?.onTetheringStarted()
    }

    override fun onTetheringFailed() {
        callback?.onTetheringFailed()
    }
}
