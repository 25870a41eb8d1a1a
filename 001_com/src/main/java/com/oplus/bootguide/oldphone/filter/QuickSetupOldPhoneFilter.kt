package com.oplus.bootguide.oldphone.filter

import android.content.Context
import app.plugin.filter.DefaultFilter
import app.plugin.filter.FilterChain
import app.plugin.filter.FilterMessage
import com.coloros.changeover.msg.CommandMessage
import com.oplus.backuprestore.common.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * The old phone's filter for the quick setup: the new phone's quick setup commands (4000 to 4099)
 * that reach the processor's filter chain go out on [commandFlow] as (command, first argument),
 * emitted in [scope]; every message goes on down the chain.
 */
class QuickSetupOldPhoneFilter(private val scope: CoroutineScope) : DefaultFilter() {

    companion object {
        private const val TAG = "QuickSetupOldPhoneFilter"
        private val QUICK_SETUP_COMMANDS = 4000..4099
    }

    /**
     * emit runs in a launched coroutine, so a full buffer suspends that coroutine instead of
     * dropping the command. With no collector, the command is dropped.
     */
    private val commands = MutableSharedFlow<Pair<Int, Any?>>(extraBufferCapacity = 16)

    fun commandFlow(): SharedFlow<Pair<Int, Any?>> = commands

    override fun getName(): String = TAG

    override fun onMessageReceived(nextFilter: FilterChain.FilterStage, message: FilterMessage, context: Context) {
        if (message is CommandMessage && message.command in QUICK_SETUP_COMMANDS) {
            LogUtils.d(TAG, "command ${message.command}")
            // The pair is taken here, so the coroutine keeps only the command and its first
            // argument, or null when there are no arguments.
            val command = message.command to message.args.firstOrNull()
            // The launch lets the chain go on without waiting for collectors. Commands are emitted
            // in the order they arrived only when the scope's dispatcher runs one coroutine at a
            // time.
            scope.launch { commands.emit(command) }
        }
        // Every message goes on down the chain, quick setup command or not.
        super.onMessageReceived(nextFilter, message, context)
    }
}
