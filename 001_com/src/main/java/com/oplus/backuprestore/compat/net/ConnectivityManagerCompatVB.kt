/*
 * Starts and stops tethering through TetheringHelper for API level 36. It overrides the VU
 * tethering methods and keeps the listener and connectivity methods inherited from VO. The handler
 * argument is never used, so the two start methods differ only in which adapter wraps the caller's
 * callback. A failed stop is logged but not reported to anyone.
 */
package com.oplus.backuprestore.compat.net

import android.annotation.TargetApi
import android.os.Build
import android.os.Handler
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat.TetheringCallback
import tethering.TetheringHelper

@TargetApi(36)
class ConnectivityManagerCompatVB : ConnectivityManagerCompatVU() {

    override fun startTethering2(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
        handler: Handler?
    ) {
        LogUtils.w(TAG, "startTethering")
        // Catching Throwable rather than Exception means Errors as well as exceptions become an
        // onTetheringFailed call instead of propagating to the caller.
        try {
            TetheringHelper.startTethering(type, showProvisioningUi, VBStartTetheringCallback(callback))
        } catch (throwable: Throwable) {
            LogUtils.w(TAG, "startTethering exception:$throwable")
            callback?.onTetheringFailed()
        }
    }

    override fun startTetheringWithoutHandler(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?
    ) {
        LogUtils.w(TAG, "startTethering")
        try {
            // The variant adapter forwards the same two events, so callers see the same outcomes
            // as from startTethering2.
            TetheringHelper.startTethering(type, showProvisioningUi, VBStartTetheringCallbackVariant(callback))
        } catch (throwable: Throwable) {
            LogUtils.w(TAG, "startTethering exception:$throwable")
            callback?.onTetheringFailed()
        }
    }

    override fun stopTethering2(type: Int) {
        try {
            TetheringHelper.stopTethering(type)
        } catch (throwable: Throwable) {
            LogUtils.w(TAG, "stopTethering exception:$throwable")
        }
    }

    companion object {
        private const val TAG: String = "ConnectivityManagerCompatVB"
    }
}
