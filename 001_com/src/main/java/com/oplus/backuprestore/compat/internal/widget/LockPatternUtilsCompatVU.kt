/*
 * Implements the queries through static calls on LockPatternUtilsNativeVU and keeps no instance
 * state. Each method wraps its call in runCatching, logs any failure and returns false or -1. The
 * class is open so that LockPatternUtilsCompatVV can replace the three queries while inheriting
 * lockScreenTag.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.compat.internal.widget.LockPatternUtilsNativeVU

internal open class LockPatternUtilsCompatVU : ILockPatternUtilsCompat {

    companion object{
        private const val TAG = "LockPatternUtilsCompatVU"
    }

    override val lockScreenTag: String
        get() = ""

    override fun isLockPasswordEnabled(userId: Int): Boolean {
        return runCatching {
            LockPatternUtilsNativeVU.isLockPasswordEnabled(userId)
        }.onFailure { e ->
            LogUtils.e(TAG, "isLockPasswordEnabled exception:$e")
        }.getOrDefault(false)
    }

    override fun getKeyguardStoredPasswordQuality(userId: Int): Int {
        // If the native call throws, the Result is a failure: onFailure logs it, and getOrDefault
        // then returns -1.
        return runCatching {
            LockPatternUtilsNativeVU.getKeyguardStoredPasswordQuality(userId)
        }.onFailure { e ->
            LogUtils.e(TAG, "getKeyguardStoredPasswordQuality exception:$e")
        }.getOrDefault(-1)
    }

    override fun isLockPatternEnabled(userId: Int): Boolean {
        return runCatching {
            LockPatternUtilsNativeVU.isLockPatternEnabled(userId)
        }.onFailure { e ->
            LogUtils.e(TAG, "isLockPatternEnabled exception:$e")
        }.getOrDefault(false)
    }
}
