/*
 * Binds to a service found by intent action and package, reporting connection, disconnection and
 * failure through an optional Callback. isServiceAvailable asks the PackageManager whether any
 * service for the action belongs to the given package. bindToServiceIfExists runs that check, then
 * calls bindToService, which builds the ServiceConnection and calls bindService with
 * BIND_AUTO_CREATE. The caller owns the returned connection and must pass it to unbindService,
 * unless unbinding on connect was requested. Failures are logged and turned into null, false or an
 * onBindFailed call instead of propagating.
 */
package com.oplus.phoneclone.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * 服务绑定通用助手类
 *
 * 使用说明：
 * 1. 调用 bindToService() 传入要绑定的服务Action和可选的回调
 * 2. 回调接口可处理服务连接和断开事件
 * 3. 根据需要自行管理服务的解绑（调用 unbindService()）
 * 4. 暂时只提供意图查找接口，需要的是显示隐形的服务可扩展接口
 */
object ServiceBindingHelper {
    private const val TAG = "ServiceBindingHelper"

    const val ACTION_INSTANT_RESTORE_END = "com.nearme.instant.action.restore.end"

    /**
     * onBindFailed fires only after an attempt, when bindService returns false or throws; invalid
     * arguments return null without any callback.
     */
    interface Callback {
        fun onServiceConnected(name: ComponentName, service: IBinder)
        fun onServiceDisconnected(name: ComponentName)
        fun onBindFailed(action: String, reason: String)
    }

    /**
     * 绑定到服务
     *
     * @param context 上下文
     * @param action 要绑定的服务Action
     * @param callback 服务连接回调（可选）
     * @return ServiceConnection实例，需要自行管理解绑
     */
    @JvmStatic
    fun bindToService(
        context: Context?,
        action: String?,
        packageName: String?,
        callback: Callback? = null,
        unbindOnConnected: Boolean = false,
    ): ServiceConnection? {
        // Rejected before any connection object exists, so the callback is not invoked.
        if (context == null || action.isNullOrEmpty()) {
            LogUtils.w(TAG, "bindToService: invalid parameters")
            return null
        }

        return try {
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    LogUtils.d(TAG, "Service connected: $name for action: $action")
                    callback?.onServiceConnected(name, service)
                    // Unbinds right after forwarding the connection, so the callback must use the
                    // service inside onServiceConnected.
                    if (unbindOnConnected) {
                        unbindService(context, this)
                    }
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    LogUtils.d(TAG, "Service disconnected: $name for action: $action")
                    callback?.onServiceDisconnected(name)
                }
            }

            val bindIntent = Intent(action).apply {
                // A null packageName leaves the intent without a package. Any exception
                // bindService then throws is caught below and reported through onBindFailed.
                `package` = packageName
            }
            val bindResult = context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)
            LogUtils.d(TAG, "bindToService result for $action: $bindResult")

            // With no binding made, null is returned and the connection object is not handed to
            // the caller.
            if (!bindResult) {
                val errorMsg = "Failed to bind to service with action: $action"
                LogUtils.w(TAG, errorMsg)
                callback?.onBindFailed(action, errorMsg)
                return null
            }

            connection
        } catch (e: Throwable) {
            val errorMsg = "Error binding to service $action  $e"
            LogUtils.e(TAG, errorMsg)
            callback?.onBindFailed(action, errorMsg)
            null
        }
    }

    /**
     * 查询指定的service列表中是否存在指定的包名提供的服务
     * @param context 上下文
     * @param action 要绑定的服务Action
     * @param packageName 预期提供的包名
     * @param autoUnbind 连接上服务后是否自动解绑
     * @param callback 服务绑定事件回调（可选）
     * @return ServiceConnection 如果服务存在并绑定成功，返回ServiceConnection实例；否则返回null
     */
    @JvmStatic
    fun bindToServiceIfExists(
        context: Context?,
        action: String?,
        packageName: String?,
        autoUnbind: Boolean = true,
        callback: Callback? = null,
    ): ServiceConnection? {
        // Note the argument order: autoUnbind is passed as unbindOnConnected and defaults to true
        // here, while bindToService defaults it to false.
        if (!isServiceAvailable(context, action, packageName)) {
            LogUtils.w(
                TAG,
                "bindToServiceIfExists Service not available for action: $action , $packageName"
            )
            return null
        }
        LogUtils.d(
            TAG,
            "bindToServiceIfExists Service available, attempting to bind to: $action , $packageName"
        )
        return bindToService(context, action, packageName, callback, autoUnbind)
    }

    /**
     * 查询服务列表中是否含有对应action和包名
     * @param context 上下文
     * @param action 要绑定的服务Action
     * @param packageName 预期提供的包名
     * @return true 如果服务存在，否则返回false
     */
    @JvmStatic
    fun isServiceAvailable(context: Context?, action: String?, packageName: String?): Boolean {
        // Unlike bindToService, an empty packageName is rejected here, because the match below
        // compares against it.
        if (context == null || action.isNullOrEmpty() ||
            packageName.isNullOrEmpty()
        ) {
            LogUtils.w(
                TAG,
                "isServiceAvailable: invalid parameters , $action ,$packageName"
            )
            return false
        }
        return try {
            val intent = Intent(action)
            val services =
                context.packageManager.queryIntentServices(intent, 0)
            // The service's package must equal packageName exactly; one matching entry among all
            // services for the action is enough.
            val isAvailable = services.any { it.serviceInfo.packageName == packageName }
            LogUtils.d(
                TAG,
                "isServiceAvailable: $isAvailable action:$action, packageName:$packageName "
            )
            isAvailable
        } catch (e: Throwable) {
            LogUtils.e(
                TAG,
                "isServiceAvailable Error checking service availability for $action: , $e"
            )
            false
        }
    }

    /**
     * 解绑服务
     *
     * @param context 上下文
     * @param connection 之前绑定返回的ServiceConnection
     */
    @JvmStatic
    fun unbindService(context: Context?, connection: ServiceConnection?) {
        if (context != null && connection != null) {
            try {
                // Exceptions, such as for a connection that was already unbound, are only logged.
                context.unbindService(connection)
                LogUtils.d(TAG, "unbindService successfully $connection")
            } catch (e: Throwable) {
                // 异常处理
                LogUtils.e(TAG, "unbindService err: $e")
            }
        } else {
            LogUtils.w(TAG, "unbindService: invalid parameters")
        }
    }
}
