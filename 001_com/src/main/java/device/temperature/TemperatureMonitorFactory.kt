/*
 * Chooses a temperature monitor implementation by OS version. Each call builds a new
 * TemperatureMonitorCompatV113 when isOsVersion11_3 is true, otherwise a new
 * TemperatureMonitorCompatVL.
 */
package device.temperature

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.temperature.ITemperatureMonitorCompat
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompatV113
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompatVL

/**
 * @desc   : 温度监控工厂
 *
 */
object TemperatureMonitorFactory {

    @JvmStatic
    fun createMonitor(): ITemperatureMonitorCompat {
        return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            TemperatureMonitorCompatV113()
        } else {
            TemperatureMonitorCompatVL()
        }
    }
}
