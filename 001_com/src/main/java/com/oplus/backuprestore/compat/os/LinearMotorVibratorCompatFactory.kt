/*
 * Builds a fresh ILinearMotorVibratorCompat on each call: the 11.3 variant when OSVersionCompat
 * reports that version, otherwise the VL variant.
 */
package com.oplus.backuprestore.compat.os

object LinearMotorVibratorCompatFactory {
    @JvmStatic
    fun create(): ILinearMotorVibratorCompat {
        val osVersionCompat = OSVersionCompat.getInstance()
        return if (osVersionCompat.isOsVersion11_3()) {
            LinearMotorVibratorCompatV113()
        } else {
            LinearMotorVibratorCompatVL()
        }
    }
}
