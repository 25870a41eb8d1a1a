package com.oplus.backuprestore.compat.utils

import com.android.internal.widget.LockscreenCredential
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 帐号密码接口
 */
interface IAccountUtilCompat : ReflectClassNameInstance {
    /**
     * 验证锁屏密码是否正确
     * @param credential 用户输入的密码，null 视为错误
     */
    fun verifyCredential(credential: LockscreenCredential?): Boolean
}
