/*
 * Fetches user info through the com.oplus.wrapper UserManager built around the system UserManager.
 * It ignores flags and returns null on any failure.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import android.os.UserManager
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import user.IUserInfo
import user.UserInfoWrapper

class UserManagerCompatVU : IUserManagerCompat {
    companion object {
        private const val TAG = "UserManagerCompatVU"
    }

    private val context: Context = SdkCompatO2OSApplication.appContext

    private val userManager: UserManager = context.getSystemService(Context.USER_SERVICE) as UserManager

    override fun getUserInfo(userId: Int, flags: Int): IUserInfo? {
        return try {
            val targetUserInfo = com.oplus.wrapper.os.UserManager(userManager).getUserInfo(userId)!!
            UserInfoWrapper(targetUserInfo)
        } catch (e: Throwable) {
            LogUtils.w(TAG, "getUserInfo ${e.message}")
            null
        }
    }
}
