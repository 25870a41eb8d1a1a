/*
 * Fetches user info from a new OplusMultiUserManager on each call and ignores flags. A null result
 * maps to null silently, while any Throwable is logged as an error and also yields null.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.multiuser.OplusMultiUserManager
import user.IUserInfo
import user.UserInfoWrapper

class UserManagerCompatVV: IUserManagerCompat {

    companion object {
        private const val TAG = "UserManagerCompatVV"
    }

    override fun getUserInfo(userId: Int, flags: Int): IUserInfo? {
        return try {
            val targetUserInfo = OplusMultiUserManager().getUserInfo(userId)
            targetUserInfo?.let { UserInfoWrapper(it)}
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getUserInfo exception:$e")
            null
        }
    }
}
