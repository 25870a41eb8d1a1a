/*
 * Checks a lock screen credential for the current user through a LockPatternUtils built on the app
 * context. A null credential or any thrown failure gives false, and failures are logged.
 */
package com.oplus.backuprestore.compat.utils

import android.os.UserHandle
import com.android.internal.widget.LockPatternUtils
import com.android.internal.widget.LockscreenCredential
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

/**
 * 帐号密码代理类：由系统的锁屏设置服务核对当前用户的锁屏密码
 */
class AccountUtilCompatProxy : IAccountUtilCompat {
    companion object {
        private const val TAG = "AccountUtilCompatProxy"
    }

    override fun verifyCredential(credential: LockscreenCredential?): Boolean {
        if (credential == null) {
            return false
        }
        // runCatching turns an exception from checkCredential into false for the caller instead of
        // letting it escape.
        return runCatching {
            LockPatternUtils(SdkCompatO2OSApplication.appContext)
                .checkCredential(credential, UserHandle.myUserId(), null)
        }.onFailure {
            LogUtils.e(TAG, "verifyCredential failed: $it")
        }.getOrDefault(false)
    }
}
