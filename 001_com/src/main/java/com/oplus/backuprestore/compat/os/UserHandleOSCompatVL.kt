/*
 * Answers the user-handle queries by reflection on android.os.UserHandle, reaching members the
 * public SDK does not expose. Each result is type-checked with as?. A null or wrongly typed
 * result, or any Exception from the reflective call, ends in LocalUnSupportedApiVersionException,
 * so this class never hands back a default value.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

internal class UserHandleOSCompatVL : UserHandleOSCompat() {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getMyUserId(): Int {
        try {
            // No receiver is passed, matching the static myUserId(). For example, a process
            // running as user 10 gets 10.
            return ReflectionUtils.invokeMethod(
                obj = null,
                className = "android.os.UserHandle",
                methodName = "myUserId"
            ) as? Int ?: throw LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserCurrentId(): Int {
        try {
            // USER_CURRENT is read as a static field, so obj is null. The value must come back as
            // an Int, or the call fails as unsupported.
            return ReflectionUtils.getFieldValue(
                obj = null,
                className = "android.os.UserHandle",
                fieldName = "USER_CURRENT"
            ) as? Int
                ?: throw  LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUser(): UserHandle {
        try {
            // CURRENT is read as a static field and must be a UserHandle. A result of any other
            // type is treated as unsupported.
            return ReflectionUtils.getFieldValue(
                obj = null,
                className = "android.os.UserHandle",
                fieldName = "CURRENT"
            ) as? UserHandle
                ?: throw  LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserIdentifier(user: UserHandle): Int {
        try {
            // Here the given handle is the receiver, because getIdentifier is an instance method.
            return ReflectionUtils.invokeMethod(
                obj = user,
                className = "android.os.UserHandle",
                methodName = "getIdentifier"
            ) as? Int
                ?: throw  LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun createUserHandle(userId: Int): UserHandle {
        try {
            // Calls the hidden UserHandle(int) constructor
            val userHandle = ReflectionUtils.newInstance(
                "android.os.UserHandle",
                arrayOf(Int::class.javaPrimitiveType!!),
                arrayOf(userId)
            ) as? UserHandle
            return userHandle ?: throw LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
