/*
 * Provides one shared instance that forwards vibrate and stopVibration to a proxy created by class
 * name.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *   当前类为兼容代理类
 */
class LinearMotorVibratorCompat(private val proxy: ILinearMotorVibratorCompat) :
    ILinearMotorVibratorCompat {

    companion object {
        @JvmStatic
        fun getInstance(): LinearMotorVibratorCompat {
            return LinearMotorVibratorCompatHolder.instance
        }
    }

    /**
     * Kotlin initializes this holder on first access, so the reflective creation and cast run only
     * once, when getInstance is first called.
     */
    private object LinearMotorVibratorCompatHolder {
        val proxy: ILinearMotorVibratorCompat =
            ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.os.LinearMotorVibratorCompatProxy") as ILinearMotorVibratorCompat

        val instance = LinearMotorVibratorCompat(proxy)
    }
    override fun vibrate() {
        proxy.vibrate()
    }
    override fun stopVibration() {
        proxy.stopVibration()
    }
}
