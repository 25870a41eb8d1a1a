/*
 * Forwards each IUserHandleCompat call unchanged to a wrapped implementation, adding no checks or
 * caching, so exceptions from the wrapped object pass straight through.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class UserHandleCompatProxy(private val compat: IUserHandleCompat): IUserHandleCompat {

    /**
     * No-argument constructor used when the class is created by name, as UserHandleCompat does. It
     * takes its implementation from UserHandleCompatFactory.create(), so the version choice
     * happens here.
     */
    constructor(): this(UserHandleCompatFactory.create())

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun createUserHandle(uid: Int): UserHandle {
        return compat.createUserHandle(uid)
    }

    override fun isSystemUserSupported(): Boolean {
        return compat.isSystemUserSupported()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserId(userHandle: UserHandle): Int {
        return compat.getUserId(userHandle)
    }

    override fun isMultiSystemUserId(uid: Int): Boolean {
        return compat.isMultiSystemUserId(uid)
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun myUserId(): Int {
        return compat.myUserId()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserCurrent(): Int {
        return compat.getUserCurrent()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUser(): UserHandle {
        return compat.getCurrentUser()
    }

}
