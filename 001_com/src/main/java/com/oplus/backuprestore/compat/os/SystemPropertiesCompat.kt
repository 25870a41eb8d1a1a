/*
 * Exposes system property reads and writes as a process-wide singleton that delegates every
 * ISystemPropertiesCompat call to a proxy created by reflection from a class name. The nested
 * Holder object builds the proxy and the single instance the first time it is accessed, and
 * getStringOrEmpty adds a convenience read.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

/**
 * desc   : SystemProperties兼容层
 */
class SystemPropertiesCompat internal constructor(private val proxy: ISystemPropertiesCompat):
    ISystemPropertiesCompat by proxy {

    companion object {

        @JvmStatic
        fun getInstance(): SystemPropertiesCompat {
            return Holder.getInstance()
        }

        object Holder {
            private val proxy :ISystemPropertiesCompat =
                ReflectClassNameInstance.newInstance<ISystemPropertiesCompat>("com.oplus.backuprestore.compat.os.SystemPropertiesCompatProxy") as ISystemPropertiesCompat
            private val instance = SystemPropertiesCompat(proxy)
            fun getInstance(): SystemPropertiesCompat {
                return instance
            }

            fun getProxy(): ISystemPropertiesCompat {
                return proxy
            }
        }
    }

    /**
     * Uses an empty string as the default, so callers get "" rather than null when the property
     * has no value.
     */
    fun getStringOrEmpty(key: String): String {
        return getString(key, "")
    }

}
