/*
 * Declares a lock-screen tag and three per-user lock-screen queries, each taking a user id, that
 * every compat variant here implements.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface ILockPatternUtilsCompat : ReflectClassNameInstance {

    val lockScreenTag:String

    fun isLockPasswordEnabled(userId:Int):Boolean

    fun getKeyguardStoredPasswordQuality(userId:Int):Int

    fun isLockPatternEnabled(userId: Int): Boolean
}
