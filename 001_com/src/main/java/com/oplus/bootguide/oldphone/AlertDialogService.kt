package com.oplus.bootguide.oldphone

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * The old phone's quick setup service, bound while the setup's panel is up: it keeps whether the
 * panel shows and whether the phone is connecting to the new one, so the setup's screens can
 * read it wherever they are started from.
 */
class AlertDialogService : Service() {

    companion object {
        private const val TAG = "AlertDialogService"
    }

    /**
     * There is one binder per service, so every client that binds shares the same state.
     */
    private val binder = AlertDialogBinder()

    override fun onBind(intent: Intent?): IBinder {
        // The extra reads false when it is absent, and null when there is no intent.
        LogUtils.d(TAG, "onBind fromOAF=${intent?.getBooleanExtra("isEnterFromOAF", false)}")
        return binder
    }

    /** The bound view of the service's state. */
    inner class AlertDialogBinder : Binder() {
        /**
         * Volatile because the flags are set and read by different callers. The private setters
         * leave the update methods as the only writers.
         */
        @Volatile
        var isPanelShowing = false
            private set

        @Volatile
        var isConnecting = false
            private set

        fun updatePanelShowStatus(showing: Boolean) {
            isPanelShowing = showing
        }

        fun updateConnectStatus(connecting: Boolean) {
            isConnecting = connecting
        }
    }
}
