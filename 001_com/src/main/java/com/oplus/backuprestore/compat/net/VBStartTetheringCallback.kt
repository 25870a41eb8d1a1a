/*
 * Adapts a possibly null TetheringCallback to TetheringHelper's start callback. With null, both
 * events are silently dropped.
 */
package com.oplus.backuprestore.compat.net

import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import tethering.TetheringHelper

class VBStartTetheringCallback(private val callback: TetheringCallback?) :
    TetheringHelper.StartTetheringCallback {
    override fun onTetheringFailed() {
        callback?.onTetheringFailed()
    }

    public override fun onTetheringStarted() {
        callback?.onTetheringStarted()
    }
}
