/*
 * Forwards getUserInfo to an implementation chosen by OS version: UserManagerOSCompatV113 when
 * isOsVersion11_3() holds, else the reflection-based UserManagerOSCompatVL. The delegate is built
 * once on first use and kept in mDelegate. A null delegate gives null to the caller.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.compat.content.pm.UserInfoCompat

internal open class UserManagerOSCompat : UserManagerCompat() {

    @Volatile
    private var mDelegate: UserManagerOSCompat? = null

    // Picks the implementation matching the running OS version
    private fun getDelegate(): UserManagerOSCompat? {
        if (mDelegate == null) {
            mDelegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                UserManagerOSCompatV113()
            } else {
                UserManagerOSCompatVL()
            }
        }
        return mDelegate
    }

    override fun getUserInfo(userId:Int,flags:Int): UserInfoCompat? {
       return getDelegate()?.getUserInfo(userId,flags)

    }
}
