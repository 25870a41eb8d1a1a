/*
 * Looks up the window service binder by name, wraps it as an IWindowManager stub and asks it for
 * the given display's initial density.
 */
package com.oplus.backuprestore.compat.view

import android.os.IBinder
import android.os.ServiceManager
import android.view.IWindowManager
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class WindowManagerCompatVL: IWindowManagerCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getInitialDisplayDensity(displayId: Int): Int {
        return try {
            val windowService: IBinder = ServiceManager.getService("window")
            val windowManageStub: IWindowManager = IWindowManager.Stub.asInterface(windowService)
            windowManageStub.getInitialDisplayDensity(displayId)
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
