/*
 * Fetches user info by calling UserManager's getUserInfo(int) through reflection, using a
 * UserManager obtained once at construction. It returns a UserInfoWrapper, or null on failure.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import android.os.UserManager
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import user.IUserInfo
import user.UserInfoWrapper

class UserManagerCompatVL: IUserManagerCompat {
    companion object {
        private const val TAG = "UserManagerCompatVL"
    }

    private val context: Context = SdkCompatO2OSApplication.appContext

    /**
     * Resolved when the object is built, so a missing service or a wrong type fails construction
     * rather than getUserInfo.
     */
    private val userManager: UserManager = context.getSystemService(Context.USER_SERVICE) as UserManager
    override fun getUserInfo(userId: Int, flags: Int): IUserInfo? {
        return try {
            // Only userId is passed to getUserInfo; flags is not used on this path.
            val targetUserInfo = ReflectUtils.invokeMethod(
                obj = userManager,
                clz = UserManager::class.java,
                methodName = "getUserInfo",
                types = arrayOf(Int::class.javaPrimitiveType!!),
                values = arrayOf(userId)
            )
            // A null reflective result returns null without logging, unlike the exception path
            // below.
            if (targetUserInfo != null) {
                UserInfoWrapper(targetUserInfo)
            } else {
                null
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getUserInfo exception:$e")
            null
        }
    }
}
