/*
 * The non-11.3 vibrator path; its vibrate call performs no action.
 */
package com.oplus.backuprestore.compat.os

class LinearMotorVibratorOSCompatVL : LinearMotorVibratorOSCompat() {
    companion object {
    }

    override fun vibrate() {

    }
}
