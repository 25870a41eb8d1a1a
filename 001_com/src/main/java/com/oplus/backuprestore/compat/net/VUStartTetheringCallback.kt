package com.oplus.backuprestore.compat.net

import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import com.oplus.wrapper.net.ConnectivityManager

/**
 * Hands the wrapper SDK's tethering result on to [callback]; a null callback drops it.
 */
class VUStartTetheringCallback(private val callback: TetheringCallback?) :
    ConnectivityManager.OnStartTetheringCallback {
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
