/*
 * Implements the queries on one LockPatternUtils instance per object, built from the application
 * context held by SdkCompatO2OSApplication. Each call runs inside runCatching, logs any failure
 * under its tag and falls back to false, or to -1 for the quality.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.android.internal.widget.LockPatternUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

internal open class LockPatternUtilsCompatVL : ILockPatternUtilsCompat {

    companion object{
        private const val TAG = "LockPatternUtilsCompatVL"
    }

    /**
     * This is built when the object is created, outside any runCatching, so a failure here escapes
     * the constructor instead of turning into a fallback value.
     */
    private val lockPatternUtils:LockPatternUtils = LockPatternUtils(SdkCompatO2OSApplication.appContext)

    override val lockScreenTag: String
        get() = ""

    override fun isLockPasswordEnabled(userId: Int): Boolean {
        // runCatching catches every Throwable, Errors included, unlike the V113 variant's
        // try/catch on Exception.
        return runCatching {
            lockPatternUtils.isLockPasswordEnabled(userId)
        }.onFailure {
            LogUtils.e(TAG, "isLockPasswordEnabled exception:$it")
        }.getOrDefault(false)
    }

    override fun getKeyguardStoredPasswordQuality(userId: Int): Int {
        return runCatching {
            lockPatternUtils.getKeyguardStoredPasswordQuality(userId)
        }.onFailure {
            LogUtils.e(TAG, "getKeyguardStoredPasswordQuality exception:$it")
        }.getOrDefault(-1)
    }

    override fun isLockPatternEnabled(userId: Int): Boolean {
        return runCatching {
            lockPatternUtils.isLockPatternEnabled(userId)
        }.onFailure {
            LogUtils.e(TAG, "isLockPatternEnabled exception:$it")
        }.getOrDefault(false)
    }
}
