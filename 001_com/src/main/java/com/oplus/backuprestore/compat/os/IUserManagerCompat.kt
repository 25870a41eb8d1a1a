/*
 * Contract for fetching a user's information as an IUserInfo by id and flag, or null.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import user.IUserInfo

/**
 *   当前类为兼容反射类
 */
interface IUserManagerCompat : ReflectClassNameInstance {
    fun getUserInfo(userId: Int, flag:Int): IUserInfo?
}
