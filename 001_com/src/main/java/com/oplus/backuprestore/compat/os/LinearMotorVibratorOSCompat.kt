/*
 * Triggers a vibration through an implementation chosen once by isOsVersion11_3 and cached in a
 * volatile field. Nothing is returned, so callers cannot see whether it vibrated.
 */
package com.oplus.backuprestore.compat.os

open class LinearMotorVibratorOSCompat : LinearMotorVibratorCompat() {
    @Volatile
    private var delegate: LinearMotorVibratorOSCompat? = null

    private fun getDelegate(): LinearMotorVibratorOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            LinearMotorVibratorOSCompatV113()
        } else {
            LinearMotorVibratorOSCompatVL()
        }.also {
            delegate = it
        })
    }

    override fun vibrate() {
        getDelegate()?.vibrate()
    }
}
