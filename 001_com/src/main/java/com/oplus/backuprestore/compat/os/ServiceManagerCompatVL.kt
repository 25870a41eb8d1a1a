/*
 * Looks up a system service's IBinder by name through android.os.ServiceManager; any exception
 * during the lookup is logged and turned into null, so callers must handle a null result.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import android.os.ServiceManager
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * desc   : 封装获取系统服务的IBinder接口
 */
internal class ServiceManagerCompatVL : IServiceManagerCompat {
    companion object {
        const val TAG = "ServiceManagerCompatVL"
    }

    override fun getService(serviceName: String): IBinder? {
        return try {
            ServiceManager.getService(serviceName)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getService exception:$e")
            null
        }
    }

}
