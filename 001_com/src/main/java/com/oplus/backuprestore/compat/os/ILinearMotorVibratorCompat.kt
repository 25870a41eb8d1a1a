/*
 * Contract to start and stop vibration; implementations may do nothing for either call.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *   当前类为兼容反射类
 */
interface ILinearMotorVibratorCompat : ReflectClassNameInstance {
    fun vibrate()

    fun stopVibration()
}
