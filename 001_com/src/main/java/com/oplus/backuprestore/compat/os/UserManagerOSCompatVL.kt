/*
 * Looks up a user's details by calling UserManager.getUserInfo(int) reflectively on the system
 * UserManager, and wraps a non-null result in UserInfoOSCompat. Only userId reaches the reflected
 * call; flags takes no part on this path. Exceptions are logged at debug level and turn into a
 * null result.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import android.os.UserManager
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.content.pm.UserInfoCompat
import com.oplus.backuprestore.compat.content.pm.UserInfoOSCompat

internal class UserManagerOSCompatVL : UserManagerOSCompat() {
    private val context = OSO2OSApplication.get()
    private val userManager: UserManager?

    init {
        // The system service is fetched once, when the object is built, and reused for every
        // lookup.
        userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
    }

    override fun getUserInfo(userId: Int, flags: Int): UserInfoCompat? {
        var userInfo: UserInfoCompat? = null
        try {
            userInfo = ReflectionUtils.invokeMethod(
                obj = userManager,
                clz = UserManager::class.java,
                methodName = "getUserInfo",
                types = arrayOf(Int::class.javaPrimitiveType),
                values = arrayOf(userId)
            )?.let {
                UserInfoOSCompat(it)
            }
        } catch (e: Exception) {
            Logger.d(TAG, "getUserInfo exception:$e")
        }
        return userInfo
    }

    companion object {
        private const val TAG = "UserManagerOSCompatVL"
    }

}
