/*
 * Fallback with nothing to report: no privacy password, a null confirm action, and fingerprint
 * unlock off.
 */
package com.oplus.backuprestore.compat.systemlock

/**
 * 系统密码兼容类
 */
open class LockSettingCompatVL : ILockSettingCompat {
    override fun hasPrivacyPassword(): Boolean = false

    override fun getPrivacyPasswordAction(): String? = null

    override fun isFingerprintUnlockEnabled(): Boolean = false
}
