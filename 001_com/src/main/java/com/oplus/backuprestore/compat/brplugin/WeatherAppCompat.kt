/*
 * Forwards each weather query unchanged to an IWeatherAppCompat created by class name at run time.
 * instance reads the nested Holder, which builds the proxy and this wrapper once, on first use. If
 * the created object has the wrong type, the cast fails that first read. Members not overridden
 * still reach the proxy through the by clause.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class WeatherAppCompat(private val proxy: IWeatherAppCompat) : IWeatherAppCompat by proxy {

    override fun isWeatherEnabled(): Boolean {
        return proxy.isWeatherEnabled()
    }

    override fun isWeatherSupported(): Boolean {
        return proxy.isWeatherSupported()
    }

    override fun hasWeatherData(): Boolean {
        return proxy.hasWeatherData()
    }

    override fun getWeatherPackage(): String? {
        return proxy.getWeatherPackage()
    }

    override fun getWeatherVersion(packageName: String?): String?{
        return  proxy.getWeatherVersion(packageName)
    }

    companion object {

        @JvmStatic
        val instance : WeatherAppCompat
            get() = Holder.instance


        object Holder{
            val proxy =
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.brplugin.WeatherAppCompatProxy") as IWeatherAppCompat
            val instance: WeatherAppCompat = WeatherAppCompat(proxy)
        }
    }
}
