/*
 * Same forwarding as VBStartTetheringCallback, used by VB's startTetheringWithoutHandler. A null
 * callback makes both events no-ops.
 */
package com.oplus.backuprestore.compat.net

import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import tethering.TetheringHelper

class VBStartTetheringCallbackVariant(private val callback: TetheringCallback?) :
    TetheringHelper.StartTetheringCallback {
    override fun onTetheringFailed() {
        callback?.onTetheringFailed()
    }

    public override fun onTetheringStarted() {
        callback?.onTetheringStarted()
    }
}
