package com.oplus.phoneclone.processor

import android.content.Context
import com.coloros.changeover.msg.ClientCallbackAdapter
import com.coloros.changeover.msg.Message
import com.coloros.changeover.msg.UsvSession
import com.coloros.changeover.processor.impl.CloneHelper
import com.coloros.changeover.processor.impl.CloneManagerFactory
import com.oplus.backuprestore.common.utils.LogUtils
import processor.CacheManager

/**
 * A processor with the transfer session of its side (role 0 the old phone, 1 the new phone):
 * [send] queues a message to the other phone, and each message received from it passes the
 * filter chain (onMessageReceived) after [onMessage].
 */
abstract class Processor(context: Context, role: Int) : CacheManager(context), PluginProcess {

    companion object {
        private const val TAG = "Processor"

        /** The sessions' source, as the transfer's plugins look them up. */
        const val SESSION_SOURCE = "PloneClone"
    }

    /**
     * The session's role is the side passed in, under SESSION_SOURCE.
     */
    private val helper: CloneHelper = CloneManagerFactory.create(context, SESSION_SOURCE, role)

    val session: UsvSession = helper.session

    /**
     * The subclass sets this when it starts waiting. It is cleared on connect or exception, but
     * not on a plain disconnect.
     */
    @Volatile
    protected var connecting = false

    private val sessionCallback = object : ClientCallbackAdapter() {
        override fun onConnected() {
            connecting = false
            onConnectionChanged(true)
        }

        override fun onDisconnected() {
            onConnectionChanged(false)
        }

        override fun onException(code: Int) {
            connecting = false
            LogUtils.w(TAG, "session exception $code")
            onConnectionChanged(false)
        }

        override fun onMessageReceive(message: Message) {
            // The processor handles a message before the filters do. A filter failure is only
            // logged and does not lose the message.
            this@Processor.onMessage(message)
            runCatching { getFilterChain().dispatchFilterMessage(message, context) }
                .onFailure { LogUtils.w(TAG, "dispatch $message: $it") }
        }
    }

    /**
     * Registered at construction. release removes it, so a released processor hears nothing more.
     */
    init {
        session.addCallback(sessionCallback)
    }

    /** Stops listening to the session, cancels running plugins and drops unsent messages. */
    open fun release() {
        session.removeCallback(sessionCallback)
        cancel()
        session.clear()
        getFilterChain().reset()
    }

    fun send(message: Message) {
        session.send(message)
    }

    /** The other phone of the session, with what it told about itself. */
    fun getPairedPhone(): CloneHelper = helper

    override fun isConnected(): Boolean = session.isConnected

    override fun isConnecting(): Boolean = connecting

    /** A message from the other phone. */
    protected open fun onMessage(message: Message) {}

    /** The session to the other phone came up or went down. */
    protected open fun onConnectionChanged(connected: Boolean) {}
}
