/*
 * Exposes storage path queries as a process-wide singleton that delegates every
 * IUsbEnvironmentCompat call to a proxy created by reflection from the UsbEnvironmentCompatProxy
 * class name. The nested Holder builds the proxy and the single instance when it is first
 * accessed, and getProxy returns the bare proxy.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

/**
 * desc   : 兼容层
 */
class UsbEnvironmentCompat internal constructor(private val proxy: IUsbEnvironmentCompat):
    IUsbEnvironmentCompat by proxy {

    companion object {

        @JvmStatic
        fun getInstance(): UsbEnvironmentCompat {
            return Holder.getInstance()
        }

        object Holder {
            private val proxy : IUsbEnvironmentCompat =
                ReflectClassNameInstance.newInstance<IUsbEnvironmentCompat>("com.oplus.backuprestore.compat.os.UsbEnvironmentCompatProxy") as IUsbEnvironmentCompat
            private val instance = UsbEnvironmentCompat(proxy)
            fun getInstance(): UsbEnvironmentCompat {
                return instance
            }

            fun getProxy(): IUsbEnvironmentCompat {
                return proxy
            }
        }
    }

}
