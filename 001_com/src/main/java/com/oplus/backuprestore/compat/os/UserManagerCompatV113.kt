/*
 * Fetches user info through UserManagerNative, passing both userId and flags, and wraps the result
 * in UserInfoWrapper. It returns null when anything fails.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.compat.os.UserManagerNative
import user.IUserInfo
import user.UserInfoWrapper

class UserManagerCompatV113: IUserManagerCompat {
    companion object {
        private const val TAG = "UserManagerCompatV113"
    }

    private val context: Context = SdkCompatO2OSApplication.appContext

    override fun getUserInfo(userId: Int, flags: Int): IUserInfo? {
        return try {
            // The !! turns a null native result into an exception, so that case is logged and
            // returned as null like any other failure.
            UserInfoWrapper(UserManagerNative.getUserInfo(context, userId, flags)!!)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getUserInfo exception:$e")
            null
        }
    }
}
