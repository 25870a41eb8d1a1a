package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

interface IUserHandleCompat : ReflectClassNameInstance {
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getUserHandle(userId: Int): UserHandle

    fun isUserHandleSupported(): Boolean

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getUserIdentifier(userHandle: UserHandle): Int

    fun isUserRunning(userId: Int): Boolean

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getMaxUsers(): Int

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getCurrentUserId(): Int

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getCurrentUserHandle(): UserHandle
}
