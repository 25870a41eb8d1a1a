/*
 * Does the same binder lookup and density query through the wrapper ServiceManager and
 * IWindowManager classes, but never throws: any failure is logged and reported as -1.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.os.ServiceManager
import com.oplus.wrapper.view.IWindowManager

/**
 * @Description  IWindowManager & ServiceManager 兼容类实现（VV）
 */
class WindowManagerCompatVV: IWindowManagerCompat {
    override fun getInitialDisplayDensity(displayId: Int): Int {
        return kotlin.runCatching {
            val windowManageStub = IWindowManager.Stub.asInterface(ServiceManager.getService("window"))
            windowManageStub.getInitialDisplayDensity(displayId)
        }.onFailure {
            LogUtils.e(TAG, "getInitialDisplayDensity error: $it")
        }.getOrDefault(-1)
    }

    companion object {
        /**
         * Log tag for failures of the density query.
         */
        const val TAG = "WindowManagerCompatVV"
    }
}
