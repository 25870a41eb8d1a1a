/*
 * Exposes user-handle queries through a process-wide singleton that forwards every call to a proxy
 * created from its class name. That proxy is a UserHandleCompatProxy, which delegates to whatever
 * UserHandleCompatFactory picks. Calls therefore travel from the singleton to the proxy and then
 * to a version-specific implementation. The companion adds checks built on that chain, such as the
 * user-0 test and a cached multi-system-user flag.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

class UserHandleCompat(private val proxy: IUserHandleCompat):IUserHandleCompat {

    companion object {

        @JvmStatic fun getInstance() = Holder.instance

        /** Whether the app runs as the system user (user 0). */
        @JvmStatic
        fun isSystemUser(): Boolean = getInstance().myUserId() == 0

        /** Whether the app runs in the vendor OS's kid space user; plain Android has no such user. */
        @JvmStatic
        fun isKidSpaceId(): Boolean = false

        /**
         * Whether the current user is a multi-system user; never true on the new device flow.
         */
        @JvmStatic
        val isMultiSystemUser by lazy {
            // Computed on first read and then cached. The multi-system-user check runs only
            // outside the new device flow and only on OS versions that report multi-system-user
            // support; every other case yields false.
            if (!DeviceUtilCompat.getInstance().isNewDeviceFlow && OSVersionCompat.getInstance().isMultiSystemUserOsVersion()) {
                getInstance().isMultiSystemUserId(getInstance().myUserId())
            } else {
                false
            }
        }

        private object Holder {
            /**
             * Created on the first getInstance call, because Holder initializes lazily. If the
             * named class does not implement IUserHandleCompat, the cast throws.
             */
            val proxy: IUserHandleCompat = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.os.UserHandleCompatProxy"
            ) as IUserHandleCompat
            val instance = UserHandleCompat(proxy)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun createUserHandle(uid: Int): UserHandle {
        return proxy.createUserHandle(uid)
    }

    override fun isSystemUserSupported(): Boolean {
        return proxy.isSystemUserSupported()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserId(userHandle: UserHandle): Int {
        return proxy.getUserId(userHandle)
    }

    override fun isMultiSystemUserId(uid: Int): Boolean {
        return proxy.isMultiSystemUserId(uid)
    }

    override fun myUserId(): Int {
        return proxy.myUserId()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserCurrent(): Int {
        return proxy.getUserCurrent()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUser(): UserHandle {
        return proxy.getCurrentUser()
    }
}
