/*
 * Implements user-handle queries through the com.oplus.wrapper UserHandle class and
 * OplusMultiUserManager. Unlike its parent, it has no try/catch, so their exceptions reach callers
 * unchanged.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.multiuser.OplusMultiUserManager

class UserHandleCompatVU: UserHandleCompatV113() {
    override fun createUserHandle(uid: Int): UserHandle {
        return com.oplus.wrapper.os.UserHandle(uid).userHandle
    }

    override fun getUserId(userHandle: UserHandle): Int {
        return com.oplus.wrapper.os.UserHandle(userHandle).identifier
    }

    override fun myUserId(): Int {
        return com.oplus.wrapper.os.UserHandle.myUserId()
    }

    /**
     * Unlike V113 and VL, which answer false, this asks the OplusMultiUserManager singleton.
     */
    override fun isMultiSystemUserId(uid: Int): Boolean {
        return OplusMultiUserManager.getInstance().isMultiSystemUserId(uid)
    }

    override fun getUserCurrent(): Int {
        return com.oplus.wrapper.os.UserHandle.USER_CURRENT
    }

    override fun getCurrentUser(): UserHandle {
        return com.oplus.wrapper.os.UserHandle.CURRENT
    }
}
