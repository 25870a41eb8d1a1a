/*
 * Forwards each command id and payload pair from a flow to the activity's handleCommandMessage,
 * then logs the id.
 */
package com.oplus.phoneclone.activity.newphone

import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import kotlinx.coroutines.flow.FlowCollector

class ActionPairCollector(private val activity: PhoneCloneAccountReceiveActivity) : FlowCollector<Pair<Int, Any?>> {
    override suspend fun emit(value: Pair<Int, Any?>) {
        handleActionPair(value)
    }

    private fun handleActionPair(actionPair: Pair<Int, Any?>) {
        val commandId = actionPair.first
        val message = actionPair.second
        activity.handleCommandMessage(commandId, message)
        // Logs only after the activity has handled the command, using the activity's tag string.
        AppLog.d("PhoneCloneAccountReceiveActivity", "intDataObserve $commandId")
    }
}
