package com.oplus.backuprestore.compat.temperature

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 温度监控相关兼容层接口
 */
interface ITemperatureMonitorCompat : ReflectClassNameInstance {

    /**
     * 获取当前温度
     * 返回值说明: 返回当前设备温度值
     * @return 温度值，异常时返回 0f
     */
    fun getTemperature(): Float
}
