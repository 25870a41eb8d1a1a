/*
 * Forwards lock-screen queries to a delegate that is picked on first use by OS version: the 11.3
 * variant on OS 11.3, otherwise the VL variant built on the platform LockPatternUtils. The chosen
 * delegate is stored in a volatile field and reused on every later call.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.compat.os.OSVersionCompat

open class LockPatternUtilsOSCompat : LockPatternUtilsCompat() {
    @Volatile
    private var delegate: LockPatternUtilsOSCompat? = null

    /**
     * Each delegate overrides all three query methods, so it never reaches its own getDelegate and
     * no chain of delegates is built.
     */
    private fun getDelegate(): LockPatternUtilsOSCompat? {
        if (delegate == null) {
            delegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                LockPatternUtilsOSCompatV113()
            } else {
                LockPatternUtilsOSCompatVL()
            }
        }

        return delegate
    }

    open fun getPasswordQuality(userId: Int): Int {
        return getDelegate()?.getPasswordQuality(userId) ?: -1
    }

    override fun isLockPatternEnabled(userId: Int): Boolean {
        return getDelegate()?.isLockPatternEnabled(userId) ?: false
    }

    override fun isLockPasswordEnabled(userId: Int): Boolean {
        return getDelegate()?.isLockPasswordEnabled(userId) ?: false
    }
}
