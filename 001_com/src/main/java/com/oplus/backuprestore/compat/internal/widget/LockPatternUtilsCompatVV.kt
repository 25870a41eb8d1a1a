/*
 * Extends the VU variant but sends all three queries to an OplusLockPatternUtils instance instead
 * of the static native helper. Only lockScreenTag is inherited unchanged. Failures are logged
 * under this class's own tag and mapped to false or -1, as in the parent.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.os.OplusLockPatternUtils

internal class LockPatternUtilsCompatVV : LockPatternUtilsCompatVU() {

    companion object{
        /**
         * A separate name is needed because the parent's TAG is private to its companion and
         * cannot be seen here.
         */
        private const val TAG6 = "LockPatternUtilsCompatVV"
    }

    /**
     * This is created with the object, outside runCatching, so a constructor failure propagates
     * instead of producing a fallback.
     */
    private val oplusLockPatternUtils = OplusLockPatternUtils()

    override fun isLockPasswordEnabled(userId: Int): Boolean {
        return runCatching {
            oplusLockPatternUtils.isLockPasswordEnabled(userId)
        }.onFailure { e ->
            LogUtils.e(TAG6, "isLockPasswordEnabled exception:$e")
        }.getOrDefault(false)
    }

    override fun getKeyguardStoredPasswordQuality(userId: Int): Int {
        return runCatching {
            oplusLockPatternUtils.getKeyguardStoredPasswordQuality(userId)
        }.onFailure { e ->
            LogUtils.e(TAG6, "getKeyguardStoredPasswordQuality exception:$e")
        }.getOrDefault(-1)
    }

    override fun isLockPatternEnabled(userId: Int): Boolean {
        return runCatching {
            oplusLockPatternUtils.isLockPatternEnabled(userId)
        }.onFailure { e ->
            LogUtils.e(TAG6, "isLockPatternEnabled exception:$e")
        }.getOrDefault(false)
    }


}
