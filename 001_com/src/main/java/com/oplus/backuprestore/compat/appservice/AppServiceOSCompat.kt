/*
 * Binds to a remote AIDL service in another package and lets callers block until that service is
 * connected. The binder arrives later in connection.onServiceConnected, which sets connected and
 * wakes any thread waiting on lock. waitForService binds and waits, making up to three attempts
 * with growing timeouts. unbindAppService releases the binding. On OS version 11.3, both methods
 * return at once without binding.
 */
package com.oplus.backuprestore.compat.appservice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.ixlalor.backuprestore.remoteservice.AppService
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

class AppServiceOSCompat: AppServiceCompat() {

    private val context = OSO2OSApplication.getContext()
    private var appService: AppService? = null
    private val lock = Object()
    private var connected = false

    /**
     * Android delivers these callbacks on the main thread. If waitForService runs there, it can
     * only end by timing out, because the callback cannot run while that thread waits.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            appService = AppService.Stub.asInterface(service)
            LogUtils.i(TAG, "onServiceConnected:$name, appService:$appService")
            // Setting the flag and notifying under lock pairs with lock.wait in waitForService, so
            // a waiting caller wakes as soon as the binder is stored.
            synchronized(lock) {
                connected = true
                lock.notifyAll()
            }
        }

        // Clearing both fields makes isServiceConnected false, so the next waitForService binds
        // again.
        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.i(TAG, "onServiceDisconnected:$name")
            connected = false
            appService = null
        }
    }

    override fun onBundleReceived(bundle: Bundle?) {

    }

    private fun isServiceConnected(): Boolean {
        // Both conditions are required, because asInterface yields null when the binder passed in
        // is null.
        return connected && appService != null
    }

    private fun bindRemoteService(): Boolean {
        if (isServiceConnected()) {
            return true
        }
        val intent = Intent().apply {
            component = ComponentName(REMOTE_SERVICE_PACKAGE, REMOTE_SERVICE_CLASS)
        }

        // True here means only that bindService returned without throwing. The connection itself
        // is reported later through the callback.
        return try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            true
        } catch (ex: Exception) {
            LogUtils.e(TAG, "bindRemoteService exception:$ex")
            connected = false
            false
        }
    }

    override fun waitForService() {
        if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            return
        }
        synchronized(lock) {
            var retry = 0
            // Each attempt waits retry times WAITING_TIME: 1500 ms, then 3000 ms, then 4500 ms,
            // which is 9000 ms at most. lock.wait releases the monitor, so the callback can set
            // connected and end the loop early.
            while (!isServiceConnected() && retry < MAX_RETRY_COUNT) {
                retry ++
                if (bindRemoteService()) {
                    try {
                        LogUtils.i(TAG, "waitIfServiceNotConnected wait lock here")
                        lock.wait((retry * WAITING_TIME).toLong())
                    } catch (ex: InterruptedException) {
                        LogUtils.i(TAG, "waitIfServiceNotConnected exception:$ex")
                    }
                } else {
                    LogUtils.i(TAG, "waitIfServiceNotConnected bind fail")
                }
            }
        }
    }

    override fun unbindAppService() {
        if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            return
        }
        // Unbinds only after the callback has reported a usable interface. Otherwise the call is
        // logged and skipped.
        if (isServiceConnected()) {
            try {
                context.unbindService(connection)
            } catch (ex: Exception) {
                LogUtils.e(TAG, "unBindAppService exception:$ex")
            }
        } else {
            LogUtils.w(TAG, "service not bind!")
        }
    }

    companion object {

        private const val TAG = "AppServiceOSCompat"

        private const val REMOTE_SERVICE_PACKAGE = "com.ixlalor.backuprestore.remoteservice"
        private const val REMOTE_SERVICE_CLASS = "com.ixlalor.backuprestore.remoteservice.AidlService"
        private const val MAX_RETRY_COUNT = 3
        /**
         * Measured in milliseconds and multiplied by the current attempt number in waitForService.
         */
        private const val WAITING_TIME = 1500
    }
}
