/*
 * Provides one shared temperature monitor that forwards calls to a proxy created by reflection on
 * first use.
 */
package com.oplus.backuprestore.compat.temperature

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

class TemperatureMonitorCompat(private val proxy: ITemperatureMonitorCompat) : ITemperatureMonitorCompat by proxy {
    companion object {
        /**
         * Absolute zero in degrees Celsius, rounded from -273.15.
         */
        const val ABSOLUTE_ZERO_CELSIUS = -273f

        @JvmStatic
        fun getInstance(): TemperatureMonitorCompat {
            return InstanceHolder.compat
        }

        object InstanceHolder {
            /**
             * Built once, when InstanceHolder is first touched; the cast throws if the created
             * object does not implement ITemperatureMonitorCompat.
             */
            val proxy: ITemperatureMonitorCompat = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompatProxy") as ITemperatureMonitorCompat

            val compat = TemperatureMonitorCompat(proxy)
        }
    }
}
