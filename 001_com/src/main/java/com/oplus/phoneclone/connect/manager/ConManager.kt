/*
 * Turns the sender session's connection events into ConnectCallback calls: a connect reaches every
 * listener as SOCKET_CONNECTED, a drop or session exception as CONNECT_FAILED. One lazily made
 * instance holds the session and a single session callback, which is attached when a listener is
 * added and detached once the last listener leaves.
 */
package com.oplus.phoneclone.connect.manager

import com.coloros.changeover.msg.ClientCallbackAdapter
import com.coloros.changeover.processor.impl.CloneManagerFactory
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.connect.base.ConnectStatus
import com.oplus.phoneclone.processor.Processor
import connection.ConnectCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The old phone's link to the new phone as the screens that run over it see it: its listeners
 * hear when the transfer session comes up ([ConnectStatus.SOCKET_CONNECTED]) and when it drops
 * ([ConnectStatus.CONNECT_FAILED]).
 */
class ConManager private constructor() {

    companion object {
        private const val TAG = "ConManager"

        private val sInstance by lazy { ConManager() }

        @JvmStatic
        fun getInstance(): ConManager = sInstance
    }

    private val listeners = CopyOnWriteArrayList<ConnectCallback>()

    /**
     * Made once, when the singleton is first built, with the sender role.
     */
    private val session = CloneManagerFactory.create(
        BackupRestoreApplication.getAppContext(), Processor.SESSION_SOURCE, CloneManagerFactory.ROLE_SENDER
    ).session

    private val sessionCallback = object : ClientCallbackAdapter() {
        override fun onConnected() {
            listeners.forEach { it.onConnectSuccess(ConnectStatus.SOCKET_CONNECTED) }
        }

        override fun onDisconnected() {
            LogUtils.w(TAG, "session dropped")
            listeners.forEach { it.onConnectFailed(ConnectStatus.CONNECT_FAILED) }
        }

        // An exception is reported to listeners just like a drop.
        override fun onException(code: Int) {
            LogUtils.w(TAG, "session failed $code")
            listeners.forEach { it.onConnectFailed(ConnectStatus.CONNECT_FAILED) }
        }
    }

    fun addConnectListener(listener: ConnectCallback) {
        listeners.addIfAbsent(listener)
        // Attached on every add, so the callback is back after an earlier removal emptied the
        // list.
        session.addCallback(sessionCallback)
    }

    fun removeConnectListener(listener: ConnectCallback) {
        listeners.remove(listener)
        // Detached only once no listener is left, so the others keep hearing events.
        if (listeners.isEmpty()) {
            session.removeCallback(sessionCallback)
        }
    }
}
