/*
 * Supplies the current temperature by forwarding to one implementation picked on first use: the
 * binder reader on OS 11.3 and the sensor reader elsewhere.
 */
package com.oplus.backuprestore.compat.temperature

import com.oplus.backuprestore.compat.os.OSVersionCompat

open class TemperatureMonitorBrandCompat : TemperatureMonitorCompat() {
    /**
     * The delegate is filled in by this getter, so a subclass never builds one unless it is read.
     */
    private var delegate: TemperatureMonitorBrandCompat? = null
        get() {
            if (field == null) {
                field = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                    TemperatureMonitorBrandCompatV113()
                } else {
                    TemperatureMonitorBrandCompatVL()
                }
            }
            return field
        }

    override fun getCurrentTemperature(): Float {
        return delegate?.getCurrentTemperature() ?: run {
            0f
        }
    }
}
