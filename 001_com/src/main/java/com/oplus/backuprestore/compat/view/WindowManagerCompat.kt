/*
 * Exposes one shared entry point for reading a display's initial density, forwarding each call
 * unchanged to a proxy loaded by class name the first time getInstance runs.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import kotlin.jvm.JvmStatic

/**
 * @Description 访问平台侧 Window Manager Service 兼容类
 *
 */
class WindowManagerCompat(private val proxy: IWindowManagerCompat): IWindowManagerCompat {

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getInitialDisplayDensity(displayId: Int): Int {
        return proxy.getInitialDisplayDensity(displayId)
    }

    companion object {
        @JvmStatic
        fun getInstance(): WindowManagerCompat = Holder.instance

        private object Holder {
            /**
             * The cast to a non-null type throws if the loaded object is null or of another type,
             * so Holder cannot finish initializing.
             */
            val proxy = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.view.WindowManagerCompatProxy") as IWindowManagerCompat
            val instance: WindowManagerCompat = WindowManagerCompat(proxy)
        }
    }
}
