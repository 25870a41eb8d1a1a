/*
 * Passes each lock settings query straight to a wrapped ILockSettingCompat. That object defaults
 * to the instance from LockSettingCompatFactory.getInstance() unless one is supplied to the
 * constructor.
 */
package com.oplus.backuprestore.compat.systemlock

/**
 * 系统锁兼容类代理类
 */
class LockSettingCompatProxy(private val compat: ILockSettingCompat = LockSettingCompatFactory.getInstance()):
    ILockSettingCompat {
    override fun hasPrivacyPassword(): Boolean {
        return compat.hasPrivacyPassword()
    }

    override fun getPrivacyPasswordAction(): String? {
        return compat.getPrivacyPasswordAction()
    }

    override fun isFingerprintUnlockEnabled(): Boolean {
        return compat.isFingerprintUnlockEnabled()
    }

}
