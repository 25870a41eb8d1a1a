/*
 * Answers user-handle queries by reflection on android.os.UserHandle, using its int constructor,
 * getIdentifier, the static myUserId, and the static USER_CURRENT and CURRENT fields. Each
 * reflective result is type-checked with as?. A null or wrongly typed value, or any Exception
 * raised along the way, such as a missing class or member, ends as
 * LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.ReflectUtils

open class UserHandleCompatVL: IUserHandleCompat {

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun createUserHandle(uid: Int): UserHandle {
        try {
            // Targets the UserHandle constructor that takes a primitive int: the uid is boxed in
            // values but matched against int.class in types.
            return ReflectUtils.newInstance(
                "android.os.UserHandle",
                arrayOf(Int::class.javaPrimitiveType!!),
                arrayOf(uid)
            ) as? UserHandle ?: throw LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    /**
     * Always true here; UserHandleCompatVM overrides this with the answer from the system
     * UserManager.
     */
    override fun isSystemUserSupported(): Boolean {
        return true
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserId(userHandle: UserHandle): Int {
        try {
            return ReflectUtils.invokeMethod(
                userHandle,
                "android.os.UserHandle",
                "getIdentifier"
            ) as? Int ?: throw LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    /**
     * This path has no notion of multi-system users, so every id gets false.
     */
    override fun isMultiSystemUserId(uid: Int): Boolean {
        return false
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun myUserId(): Int {
        try {
            // A null receiver is passed because myUserId is a static method on UserHandle.
            return ReflectUtils.invokeMethod(
                null,
                "android.os.UserHandle",
                "myUserId",
            ) as? Int ?: throw LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserCurrent(): Int {
        try {
            // Reads the static USER_CURRENT int field; CURRENT below is the matching UserHandle
            // object.
            return ReflectUtils.getFieldValue(
                null,
                "android.os.UserHandle",
                "USER_CURRENT"
            ) as? Int ?: throw LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUser(): UserHandle {
        try {
            return ReflectUtils.getFieldValue(
                null,
                "android.os.UserHandle",
                "CURRENT"
            ) as? UserHandle ?: throw LocalUnSupportedApiVersionException()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
