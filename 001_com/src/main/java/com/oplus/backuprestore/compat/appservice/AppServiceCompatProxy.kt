/*
 * Binds to an AIDL service in another package and uses it to enable or disable apps and to write
 * settings. waitForService blocks the caller under lock, issuing a bind and waiting up to three
 * times until onServiceConnected stores the binder, sets connected and notifies. Each remote
 * operation first calls waitForService, then calls the binder; a RemoteException is logged, and
 * boolean calls return false. When OSVersionCompat reports the remote service as skipped,
 * waitForService and unbindService return at once, so the operations see a null service and do
 * nothing.
 */
package com.oplus.backuprestore.compat.appservice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.ixlalor.backuprestore.remoteservice.AppService
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 *
 * @Description AppServiceCompatProxy
 */
class AppServiceCompatProxy : IAppServiceCompat{

    private val context: Context
    /**
     * The same connection object is passed to bindService and unbindService, which Android
     * requires to match the binding.
     */
    private val connection = ServiceConnectionImpl()
    private var service: com.ixlalor.backuprestore.remoteservice.AppService? = null
    /**
     * Monitor for the wait/notify handshake between waitForService and onServiceConnected.
     */
    private val lock = Object()
    private var connected = false

    init {
        context = SdkCompatO2OSApplication.appContext
    }

    companion object {
        const val TAG = "AppServiceCompatProxy"
        /**
         * Waits grow linearly with the attempt: 1500, 3000 and 4500 ms, at most 9000 ms in total.
         */
        const val MAX_RETRY_COUNT = 3
        const val BIND_TIMEOUT_MS = 1500L
        const val REMOTE_PACKAGE = "com.ixlalor.backuprestore.remoteservice"
        const val REMOTE_SERVICE_CLASS = "com.ixlalor.backuprestore.remoteservice.AidlService"
    }

    override fun waitForService() {
        if(OSVersionCompat.getInstance().isRemoteAppServiceSkipped()){
            return
        }
        var retryCount = 0
        synchronized(lock) {
            // A bind that throws still uses up an attempt, but without waiting.
            while (!isServiceConnected() && retryCount < MAX_RETRY_COUNT) {
                retryCount++
                if (bindRemoteService()) {
                    try {
                        LogUtils.d(TAG, "waitIfServiceNotConnected wait lock here")
                        (lock as java.lang.Object).wait(BIND_TIMEOUT_MS * retryCount)
                    } catch (e: InterruptedException) {
                        // After an interrupt the loop simply goes on to the next attempt.
                        LogUtils.d(TAG, "waitIfServiceNotConnected exception:$e")
                    }
                }else {
                    LogUtils.d(TAG, "waitIfServiceNotConnected bind fail")
                }
            }
        }
    }

    override fun disableApp(pkgName: String): Boolean {
        waitForService()
        var disable = false
        try {
            // If no connection was reached, service is null and the result is false.
            disable = service?.disableApp(pkgName) ?: false
        } catch (exception: android.os.RemoteException) {
            LogUtils.w(TAG, "disableApp, RemoteException:$exception")
        }
        return disable
    }

    override fun setKeepAlive(keepAlive: Boolean) {

    }

    override fun sendExtras(extras: Bundle?) {

    }

    override fun enableApp(pkgName: String): Boolean {
        waitForService()
        var enable = false
        try {
            enable = service?.enableApp(pkgName) ?: false
        } catch (exception: android.os.RemoteException) {
            LogUtils.w(TAG, "enableApp, RemoteException:$exception")
        }
        return enable
    }

    override fun unbindService() {
        if(OSVersionCompat.getInstance().isRemoteAppServiceSkipped()){
            return
        }
        if (isServiceConnected()) {
            try {
                context.unbindService(connection)
            } catch (e: Exception) {
                LogUtils.e(TAG, "unBindAppService exception:$e")
            }
        } else {
            LogUtils.w(TAG, "service not bind!")
        }
    }

    /**
     * Only the local state is cleared, so the next waitForService issues a fresh bind.
     */
    override fun release() {
        LogUtils.d(TAG, "release")
        connected = false
        service = null
    }

    /**
     * Restore settings
     */
    override fun restoreSettings(map: Map<String?, String?>) {
        waitForService()
        try {
            service?.restoreSettings(map)
        } catch (exception: android.os.RemoteException) {
            LogUtils.w(TAG, "restoreSettings, RemoteException:$exception")
        }
    }

    /**
     * 设置setting值
     * @param bundle 需要设置值的Bundle
     */
    override fun setSettingsValues(bundle: Bundle) {
        waitForService()
        try {
            service?.setSettingsValues(bundle)
        } catch (e : RemoteException) {
            LogUtils.w(TAG, "restoreSettings, RemoteException:$e")
        }
    }

    /**
     * True means the bind request was issued without throwing; the connection itself is confirmed
     * only through onServiceConnected.
     */
    private fun bindRemoteService(): Boolean {
        if (isServiceConnected()) {
            return true
        }
        val intent = Intent()
        // Explicit component in the remote package, so the intent targets exactly that service.
        intent.setComponent(ComponentName(REMOTE_PACKAGE, REMOTE_SERVICE_CLASS))
        try {
            // BIND_AUTO_CREATE starts the remote service if it is not already running.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            return true
        } catch (e: Exception) {
            LogUtils.e(TAG, "bindRemoteService exception:$e")
            connected = false
            return false
        }
    }

    private fun isServiceConnected(): Boolean {
        // Both are needed, since the binder is stored before connected is set.
        return connected && service != null
    }

    private inner class ServiceConnectionImpl : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Wraps the raw binder in the AIDL client interface that the operations call.
            this@AppServiceCompatProxy.service = com.ixlalor.backuprestore.remoteservice.AppService.Stub.asInterface(service)
            LogUtils.i(TAG, "onServiceConnected:$name, appService:${this@AppServiceCompatProxy.service}")
            // Setting the flag and notifying under the lock wakes any thread blocked in
            // waitForService.
            synchronized(lock) {
                connected = true
                lock.notifyAll()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.i(TAG, "onServiceDisconnected:$name")
            // Clearing both makes the next operation bind again through waitForService.
            connected = false
            this@AppServiceCompatProxy.service = null
        }
    }

}
