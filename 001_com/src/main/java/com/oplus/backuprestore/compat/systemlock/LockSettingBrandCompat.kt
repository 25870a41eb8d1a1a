/*
 * Picks one lock-setting implementation on first use by checking the OS version, then forwards
 * each query to it. OS 11.3 gets the provider-backed class; every other version gets the class
 * that answers false or null. The fallbacks here return the same values.
 */
package com.oplus.backuprestore.compat.systemlock

import com.oplus.backuprestore.compat.os.OSVersionCompat

open class LockSettingBrandCompat : LockSettingCompat() {
    @Volatile
    private var delegate: LockSettingBrandCompat? = null
        get() {
            return field ?: if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                LockSettingBrandCompatV113().also { field = it }
            } else {
                LockSettingBrandCompatVL().also { field = it }
            }
        }

    override fun isFingerprintUnlockEnabled(): Boolean {
        return delegate?.isFingerprintUnlockEnabled() ?: run {
            false
        }
    }

    override fun hasPrivacyPassword(): Boolean {
        return delegate?.hasPrivacyPassword() ?: run {
            false
        }
    }

    override fun getPrivacyPasswordConfirmAction(): String? {
        return delegate?.getPrivacyPasswordConfirmAction() ?: run {
            null
        }
    }
}
