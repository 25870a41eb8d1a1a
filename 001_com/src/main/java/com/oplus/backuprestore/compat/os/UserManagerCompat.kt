/*
 * Process-wide singleton that forwards getUserInfo to a UserManagerCompatProxy created by class
 * name. That proxy holds the implementation chosen by UserManagerCompatFactory.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import user.IUserInfo

class UserManagerCompat(private val proxy : IUserManagerCompat): IUserManagerCompat {
    companion object {

        @JvmStatic fun getInstance() = Holder.instance

        /**
         * Initialized on the first getInstance call. If the named class does not implement
         * IUserManagerCompat, the cast fails.
         */
        private object Holder {
            val proxy: IUserManagerCompat = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.os.UserManagerCompatProxy"
            ) as IUserManagerCompat

            val instance = UserManagerCompat(proxy)
        }
    }

    override fun getUserInfo(userId: Int, flags: Int): IUserInfo? {
        return proxy.getUserInfo(userId, flags)
    }
}
