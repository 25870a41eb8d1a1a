package com.oplus.backuprestore.compat.brplugin

import brhelper.CallRecordInfo
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 天气应用兼容性接口，继承自ReflectClassNameInstance
 * 用于定义天气应用兼容性相关的方法
 */
interface IWeatherAppCompat : ReflectClassNameInstance {
    /**
     * 判断天气应用是否启用
     * @return 是否启用
     */
    fun isWeatherEnabled(): Boolean

    /**
     * 判断天气应用是否可用
     * @return 是否可用
     */
    fun isWeatherAvailable(): Boolean {
        // The default implementation passes this instance to CallRecordInfo.isAvailable.
        // Implementations that override it bypass that check entirely.
        return CallRecordInfo.isAvailable(this)
    }

    /**
     * 判断天气应用是否支持
     * @return 是否支持
     */
    fun isWeatherSupported(): Boolean

    /**
     * 判断是否存在天气数据
     * @return 是否存在天气数据
     */
    fun hasWeatherData(): Boolean

    /**
     * 获取天气应用的包名
     * @return 天气应用的包名
     */
    fun getWeatherPackage(): String?

    /**
     * 获取天气应用的版本信息
     * @param pkgName 天气应用的包名
     * @return 天气应用的版本信息
     */
    fun getWeatherVersion(pkgName: String?): String?
}
