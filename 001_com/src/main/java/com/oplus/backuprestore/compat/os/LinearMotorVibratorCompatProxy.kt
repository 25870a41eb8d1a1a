/*
 * Forwards both vibration calls to the implementation LinearMotorVibratorCompatFactory.create()
 * supplies unless another is passed in.
 */
package com.oplus.backuprestore.compat.os

/**
 *   当前类为兼容代理类
 */
class LinearMotorVibratorCompatProxy(private val compat: ILinearMotorVibratorCompat = LinearMotorVibratorCompatFactory.create()) :
    ILinearMotorVibratorCompat {
    override fun vibrate() {
        compat.vibrate()
    }
    override fun stopVibration() {
        compat.stopVibration()
    }
}
