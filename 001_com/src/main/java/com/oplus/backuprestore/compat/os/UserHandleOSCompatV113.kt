/*
 * Answers the same user-handle queries through calls on e and returns their results unchanged.
 * Each method catches only UnSupportedApiVersionException and rethrows it wrapped in
 * LocalUnSupportedApiVersionException, so callers handle one exception type for an unsupported
 * API. Any other exception passes through as is. Every query is overridden and none calls super,
 * so the version-picking delegate in the parent is never consulted from this class.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.compat.e.e
import com.oplus.compat.utils.util.UnSupportedApiVersionException

internal class UserHandleOSCompatV113 : UserHandleOSCompat() {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getMyUserId(): Int {
        return try {
            e.a()
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserCurrentId(): Int {
        return try {
            // e.b is read as a property, not called. The read still sits inside the try, so a
            // failure there is wrapped the same way as the calls.
            e.b
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUser(): UserHandle {
        return try {
            // Same as above for e.d: the property read is covered by the try and its wrapping.
            e.d
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }


    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserIdentifier(user: UserHandle): Int {
        return try {
            e.a(user)
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun createUserHandle(userId: Int): UserHandle {
        return try {
            e.a(userId)
        } catch (e: UnSupportedApiVersionException) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
