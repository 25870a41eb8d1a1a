/*
 * Looks up a user's details by passing the application context, userId and flags to f.a, and wraps
 * the result in UserInfoOSCompat.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.content.pm.UserInfoCompat
import com.oplus.backuprestore.compat.content.pm.UserInfoOSCompat
import com.oplus.compat.e.f

internal class UserManagerOSCompatV113 : UserManagerOSCompat() {
    /**
     * Taken when this object is constructed, which happens on the first getUserInfo call through
     * the parent.
     */
    private val context = OSO2OSApplication.get()
    override fun getUserInfo(userId: Int, flags: Int): UserInfoCompat? {
        var userInfo: UserInfoCompat? = null
        try {
            userInfo = UserInfoOSCompat(f.a(context, userId, flags))
        } catch (e: Exception) {
            // Any Exception, from f.a or from wrapping, is only logged, and null is returned.
            Logger.d(TAG, "getUserInfo exception:$e")
        }
        return userInfo
    }

    companion object {
        private const val TAG = "UserManagerOSCompatV113"
    }
}
