/*
 * Returns the value from DeviceTempReader.getDeviceTemp() with no error handling or default value
 * of its own.
 */
package com.oplus.backuprestore.compat.temperature

import device.temperature.DeviceTempReader

/**
 * 通过 DeviceTempReader 获取温度
 */
class TemperatureMonitorCompatVL : ITemperatureMonitorCompat {
    override fun getTemperature(): Float {
        return DeviceTempReader.getDeviceTemp()
    }
}
