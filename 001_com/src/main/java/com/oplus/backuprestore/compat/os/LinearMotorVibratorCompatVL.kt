/*
 * Open base whose vibrate and stopVibration do nothing, so callers can invoke both
 * unconditionally.
 */
package com.oplus.backuprestore.compat.os

open class LinearMotorVibratorCompatVL : ILinearMotorVibratorCompat {
    companion object {
        private const val TAG = "LinearMotorVibratorCompatVL"
    }
    override fun vibrate() {
        //not support
    }
    override fun stopVibration() {
        //not support
    }
}
