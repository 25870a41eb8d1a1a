/*
 * Fallback lock settings for versions other than 11.3: no fingerprint unlock, no privacy password
 * and no confirm action.
 */
package com.oplus.backuprestore.compat.systemlock

open class LockSettingBrandCompatVL : LockSettingBrandCompat() {
    override fun isFingerprintUnlockEnabled(): Boolean {
        return false
    }

    override fun hasPrivacyPassword(): Boolean {
        return  false
    }

    override fun getPrivacyPasswordConfirmAction(): String? {
        return null
    }
}
