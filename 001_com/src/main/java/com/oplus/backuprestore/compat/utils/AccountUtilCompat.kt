package com.oplus.backuprestore.compat.utils

import com.android.internal.widget.LockscreenCredential
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 帐号密码 Compat 类
 */
class AccountUtilCompat(
    // 代理类实例，用于调用指定帐号类
    private val proxy: IAccountUtilCompat
) : IAccountUtilCompat {
    companion object {
        /**
         * 获取实例
         * @return [AccountUtilCompat] 实例
         */
        @JvmStatic
        fun getInstance(): AccountUtilCompat = InstanceHolder.compat

        /**
         * 静态内部类，提供线程安全的外部实例
         */
        private object InstanceHolder {
            // object 的初始化由 Kotlin 保证线程安全
            val proxy = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.utils.AccountUtilCompatProxy"
            ) as IAccountUtilCompat
            /**
             * Built once on first getInstance(); a missing or non-IAccountUtilCompat proxy class
             * throws at that point and the holder stays uninitialised.
             */
            val compat = AccountUtilCompat(proxy)
        }
    }

    /**
     * 验证密码是否正确
     * @param credential 用户输入的密码
     * @return `true`: 密码正确，`false`: 密码错误
     */
    override fun verifyCredential(credential: LockscreenCredential?): Boolean {
        // The nullable credential is passed on unchanged, so null handling is up to the proxy.
        return proxy.verifyCredential(credential)
    }
}
