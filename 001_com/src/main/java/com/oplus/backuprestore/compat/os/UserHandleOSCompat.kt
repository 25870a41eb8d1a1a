/*
 * Forwards each user-handle query to an implementation picked by OS version:
 * UserHandleOSCompatV113 when isOsVersion11_3() holds, else the reflection-based
 * UserHandleOSCompatVL. Integer results fall back to -1 when no delegate is returned. The two
 * UserHandle results require a delegate through !!.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

internal open class UserHandleOSCompat : UserHandleCompat() {

    @Volatile
    private var mDelegate: UserHandleOSCompat? = null


    // Picks the implementation matching the running OS version
    private fun getDelegate(): UserHandleOSCompat? {
        // The version check runs only while mDelegate is null. After the first call, every query
        // reuses the same stored instance.
        if (mDelegate == null) {
            mDelegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                UserHandleOSCompatV113()
            } else {
                UserHandleOSCompatVL()
            }
        }
        return mDelegate
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getMyUserId(): Int {
        return getDelegate()?.getMyUserId() ?: -1
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserCurrentId(): Int {
        return getDelegate()?.getUserCurrentId() ?: -1
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUser(): UserHandle {
        return getDelegate()!!.getCurrentUser()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserIdentifier(user: UserHandle): Int {
        return getDelegate()?.getUserIdentifier(user) ?: -1
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun createUserHandle(userId: Int): UserHandle {
        return getDelegate()!!.createUserHandle(userId)
    }
}
