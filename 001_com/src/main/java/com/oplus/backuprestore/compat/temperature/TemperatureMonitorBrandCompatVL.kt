/*
 * Reports the temperature directly from TemperatureSensor on versions other than 11.3.
 */
package com.oplus.backuprestore.compat.temperature

class TemperatureMonitorBrandCompatVL : TemperatureMonitorBrandCompat() {
    override fun getCurrentTemperature(): Float {
        return TemperatureSensor.getCurrentTemperature()
    }
}
