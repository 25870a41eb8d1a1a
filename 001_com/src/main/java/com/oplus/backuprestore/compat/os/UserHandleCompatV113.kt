/*
 * Implements user-handle queries through UserHandleNative. It keeps the system-user check from
 * UserHandleCompatVM and answers false for every multi-system-user id.
 */
package com.oplus.backuprestore.compat.os

import android.annotation.TargetApi
import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.compat.os.UserHandleNative

/**
 * Each native call is wrapped so that UnSupportedApiVersionException is rethrown as
 * LocalUnSupportedApiVersionException with the original as its cause. This matches the exception
 * type the VL reflection path throws.
 */
@TargetApi(30)
open class UserHandleCompatV113 : UserHandleCompatVM() {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun createUserHandle(uid: Int): UserHandle {
        return try {
            UserHandleNative.createUserHandle(uid)
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserId(userHandle: UserHandle): Int {
        return try {
            UserHandleNative.getUserId(userHandle)
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    /**
     * Returns false for any id on this version; UserHandleCompatVU overrides this with a real
     * check.
     */
    override fun isMultiSystemUserId(uid: Int): Boolean {
        return false
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun myUserId(): Int {
        return try {
            UserHandleNative.myUserId()
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserCurrent(): Int {
        return try {
            // The constant read stays inside the try, so an UnSupportedApiVersionException raised
            // while resolving it is converted the same way as the method calls above.
            UserHandleNative.USER_CURRENT
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUser(): UserHandle {
        return try {
            UserHandleNative.CURRENT
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
