/*
 * Answers the lock-screen queries for OS 11.3 through a platform compat package. Any exception is
 * logged at debug level and turned into -1 for the quality and false for the two checks, so
 * callers get a value instead of a throw.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.common.utils.Logger

open class LockPatternUtilsOSCompatV113 : LockPatternUtilsOSCompat() {
    companion object {
        private const val TAG = "LockPatternUtilsOSCompatV113"
    }

    override fun getPasswordQuality(userId: Int): Int {
        return try {
            // -1 is the same failure value that the dispatcher and the VL variant use, so callers
            // see one sentinel whichever variant runs.
            com.oplus.compat.c.a.a.a(userId)
        } catch (e: Exception) {
            Logger.d(TAG, "getKeyguardStoredPasswordQuality exception:$e")
            -1
        }
    }

    override fun isLockPatternEnabled(userId: Int): Boolean {
        return try {
            com.oplus.compat.c.a.a.b(userId)
        } catch (e: Exception) {
            Logger.d(TAG, "isLockPatternEnabled exception:$e")
            false
        }
    }

    override fun isLockPasswordEnabled(userId: Int): Boolean {
        return try {
            com.oplus.compat.c.a.a.c(userId)
        } catch (e: Exception) {
            Logger.d(TAG, "isLockPasswordEnabled exception:$e")
            false
        }
    }
}
