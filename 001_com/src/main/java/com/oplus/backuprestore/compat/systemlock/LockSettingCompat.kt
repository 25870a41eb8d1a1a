/*
 * Process-wide entry point for lock settings queries, plus constants shared by the versioned
 * implementations. getInstance returns a single instance created on first use, whose proxy is a
 * LockSettingCompatProxy built by class name. Each interface method forwards to that proxy.
 */
package com.oplus.backuprestore.compat.systemlock

import android.net.Uri
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 系统锁兼容类
 */
class LockSettingCompat(private val proxy: ILockSettingCompat) : ILockSettingCompat{
    companion object {
        // 隐私密码确认的 action
        const val PRIVACY_PWD_ACTION = "oplus.intent.action.settings.PRIVACY_PWD_CONFIRM"

        // 查询隐私状态的 provider URI
        val PRIVACY_STATE_URI = Uri.parse("content://oplus.provider.settings.PrivacyStateProvider")

        // 指纹解锁开关设置项
        const val FINGERPRINT_SWITCH_KEY = "oplus_customize_fingerprint_unlock_switch"

        /**
         * The holder object is initialized by the JVM on first access, so the reflective
         * construction runs once.
         */
        @JvmStatic
        fun getInstance(): LockSettingCompat {
            return LockSettingHolder.instance
        }

        private object LockSettingHolder {

            val proxy: ILockSettingCompat =
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.systemlock.LockSettingCompatProxy")
                        as ILockSettingCompat

            val instance: LockSettingCompat = LockSettingCompat(proxy)
        }
    }

    override fun hasPrivacyPassword(): Boolean = proxy.hasPrivacyPassword()

    override fun getPrivacyPasswordAction(): String? = proxy.getPrivacyPasswordAction()

    override fun isFingerprintUnlockEnabled(): Boolean = proxy.isFingerprintUnlockEnabled()
}
