/*
 * Gives the weather answers behind WeatherAppCompat, gated on DeviceUtils.isOnePlusDevice. Off
 * such devices, isWeatherEnabled, getWeatherPackage and getWeatherVersion return false or null
 * without querying the package manager. On them, enabled means app info for PACKAGE_NAME is found,
 * and the package lookup goes to getFirstInstalledPackage. getWeatherVersion returns the package
 * name itself when it equals PACKAGE_NAME. isWeatherSupported always answers false, and
 * hasWeatherData uses the interface's default isWeatherAvailable.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

class WeatherAppCompatProxy : IWeatherAppCompat{

    override fun isWeatherEnabled(): Boolean {
        return DeviceUtils.isOnePlusDevice()
                && PackageManagerCompat.getInstance().getApplicationInfo2(PACKAGE_NAME) != null
    }

    override fun isWeatherSupported(): Boolean {
        return  false
    }

    override fun hasWeatherData(): Boolean {
        return super.isWeatherAvailable()
    }

    override fun getWeatherPackage(): String? {
        return if (!DeviceUtils.isOnePlusDevice()) {
            null
        } else {
            PackageManagerCompat.getInstance().getFirstInstalledPackage(
                PACKAGE_NAME)
        }
    }

    override fun getWeatherVersion(packageName: String?): String?{
        return if ((DeviceUtils.isOnePlusDevice() && PACKAGE_NAME == packageName)) {
            packageName
        } else {
            null
        }
    }

    companion object{
        const val PACKAGE_NAME = "net.oneplus.weather"
    }
}
