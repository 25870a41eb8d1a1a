/*
 * Reads the initial density for a display id through the window service binder; this delegate is
 * used when isOsVersion11_3 is false.
 */
package com.oplus.backuprestore.compat.view

import android.os.IBinder
import android.os.ServiceManager
import android.view.IWindowManager
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class WindowManagerOSCompatVL : WindowManagerOSCompat() {

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getInitialDisplayDensity(displayId: Int): Int {
        return try {
            // 如果是VL及以下版本，则使用WMS提供的接口
            val windowService: IBinder = ServiceManager.getService("window")
            val service: IWindowManager = IWindowManager.Stub.asInterface(windowService)
            service.getInitialDisplayDensity(displayId)
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
