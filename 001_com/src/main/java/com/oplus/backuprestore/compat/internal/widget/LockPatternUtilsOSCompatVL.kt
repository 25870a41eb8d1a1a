/*
 * Answers the lock-screen queries on OS versions other than 11.3 by calling the platform
 * LockPatternUtils for the given user ID. Each call is wrapped so that any exception is logged at
 * debug level and becomes -1 or false instead of reaching the caller.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.android.internal.widget.LockPatternUtils
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication

open class LockPatternUtilsOSCompatVL : LockPatternUtilsOSCompat() {
    companion object {
        private const val TAG = "LockPatternUtilsOSCompatVL"
    }

    /**
     * Built once per instance from the application context when the object is constructed, so the
     * dispatcher's first query creates it.
     */
    private val lockPatternUtils = LockPatternUtils(OSO2OSApplication.getAppContext())

    override fun getPasswordQuality(userId: Int): Int {
        return try {
            lockPatternUtils.getKeyguardStoredPasswordQuality(userId)
        } catch (e: Exception) {
            Logger.d(TAG, "getKeyguardStoredPasswordQuality exception:$e")
            -1
        }
    }

    override fun isLockPatternEnabled(userId: Int): Boolean {
        return try {
            lockPatternUtils.isLockPatternEnabled(userId)
        } catch (e: Exception) {
            Logger.d(TAG, "isLockPatternEnabled exception:$e")
            false
        }
    }

    override fun isLockPasswordEnabled(userId: Int): Boolean {
        return try {
            lockPatternUtils.isLockPasswordEnabled(userId)
        } catch (e: Exception) {
            Logger.d(TAG, "isLockPasswordEnabled exception:$e")
            false
        }
    }
}
