/*
 * Shares one system broadcast registration among many callbacks through a lazily created
 * singleton. The synchronized register and unregister keep callbacks in a copy-on-write list. The
 * first callback registers the receiver on the application context, and removing the last one
 * unregisters it from that same context. Each received intent goes to every callback in list
 * order.
 */
package com.oplus.foundation.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import c5.ReceiverCallback
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One receiver of the broadcasts that close the transfer's pages (screen off, the phone
 * overheating), handed to every registered [ReceiverCallback]; it listens only while one is
 * registered.
 */
class ReceiverManager private constructor() {

    private val callbacks = CopyOnWriteArrayList<ReceiverCallback>()
    private var registeredOn: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.d(TAG, "onReceive ${intent.action}")
            // Copy-on-write iteration lets a callback unregister itself while it is being notified
            // without disturbing this loop.
            callbacks.forEach { it.onReceive(intent.action, intent) }
        }
    }

    @Synchronized
    fun register(callback: ReceiverCallback) {
        // addIfAbsent ignores a duplicate, so registering the same callback twice neither
        // registers the receiver again nor needs two unregister calls.
        if (callbacks.addIfAbsent(callback) && callbacks.size == 1) {
            val filter = IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(ACTION_DEVICE_OVERHEATING) }
            val context = BackupRestoreApplication.getAppContext()
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            registeredOn = context
        }
    }

    @Synchronized
    fun unregister(callback: ReceiverCallback) {
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            registeredOn?.unregisterReceiver(receiver)
            registeredOn = null
        }
    }

    companion object {
        private const val TAG = "ReceiverManager"
        const val ACTION_DEVICE_OVERHEATING = "com.oplus.phoneclone.action_prompt_device_overheating"

        @JvmStatic
        val instance by lazy { ReceiverManager() }
    }
}
