/*
 * Looks up a system service's IBinder by name through ServiceManagerNative; if the lookup throws,
 * the exception is logged and null is returned, so callers must handle a null binder.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import com.oplus.compat.os.ServiceManagerNative
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * desc   : 封装获取系统服务的IBinder接口
 */
internal class ServiceManagerCompatV113 : IServiceManagerCompat {
    companion object {
        const val TAG = "ServiceManagerCompatV113"
    }

    override fun getService(serviceName: String): IBinder? {

        return try {
            ServiceManagerNative.getService(serviceName)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getService exception:$e")
            null
        }
    }

}
