/*
 * Forwards every call to the monitor returned by TemperatureMonitorFactory.createMonitor(), unless
 * a different implementation is supplied.
 */
package com.oplus.backuprestore.compat.temperature

import device.temperature.TemperatureMonitorFactory

class TemperatureMonitorCompatProxy(compat: ITemperatureMonitorCompat = TemperatureMonitorFactory.createMonitor()) : ITemperatureMonitorCompat by compat
