package com.oplus.backuprestore.compat.systemlock

import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * The lock screen settings implementation for the running OS version, created on first use.
 */
object LockSettingCompatFactory {

    private val compat: ILockSettingCompat by lazy {
        // Chosen on the first getInstance, then kept for the rest of the process.
        if (OSVersionCompat.getInstance().isOsVersion11_3()) LockSettingCompatV113() else LockSettingCompatVL()
    }

    @JvmStatic
    fun getInstance(): ILockSettingCompat = compat
}
