package com.oplus.backuprestore.compat.systemlock

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 系统锁兼容接口
 */
interface ILockSettingCompat : ReflectClassNameInstance {
    /**
     * 是否设置了隐私密码
     */
    fun hasPrivacyPassword(): Boolean

    /**
     * 获取隐私密码确认的 action
     */
    fun getPrivacyPasswordAction(): String?

    /**
     * 是否开启指纹解锁
     */
    fun isFingerprintUnlockEnabled(): Boolean
}
