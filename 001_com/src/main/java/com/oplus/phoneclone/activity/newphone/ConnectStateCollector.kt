/*
 * Watches connection-state values and closes the activity with a cancelled result when the state
 * equals 3.
 */
package com.oplus.phoneclone.activity.newphone

import android.app.Activity
import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import kotlinx.coroutines.flow.FlowCollector

class ConnectStateCollector(private val activity: PhoneCloneAccountReceiveActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        handleConnectState(value)
    }

    private fun handleConnectState(connectState: Int) {
        AppLog.d("PhoneCloneAccountReceiveActivity", "intDataObserve connectState $connectState")
        // 3 is the only state acted on; every other value is just logged.
        if (connectState == 3) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }
}
