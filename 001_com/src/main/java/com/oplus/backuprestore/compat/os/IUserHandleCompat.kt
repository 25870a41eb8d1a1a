/*
 * Contract for user handle and user id operations; most methods declare
 * LocalUnSupportedApiVersionException through @Throws, so Java callers see it in the signature.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

interface IUserHandleCompat : ReflectClassNameInstance {
    @Throws(LocalUnSupportedApiVersionException::class)
    fun createUserHandle(uid: Int): UserHandle

    fun isSystemUserSupported(): Boolean

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getUserId(userHandle: UserHandle): Int

    /**
     * isMultiSystemUserId takes a raw uid rather than a UserHandle and, like
     * isSystemUserSupported, declares no exception.
     */
    fun isMultiSystemUserId(uid: Int): Boolean

    @Throws(LocalUnSupportedApiVersionException::class)
    fun myUserId(): Int

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getUserCurrent(): Int

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getCurrentUser(): UserHandle
}
