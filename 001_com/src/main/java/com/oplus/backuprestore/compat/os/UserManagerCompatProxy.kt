/*
 * Forwards getUserInfo to an implementation that the no-argument constructor takes from
 * UserManagerCompatFactory.create().
 */
package com.oplus.backuprestore.compat.os

import user.IUserInfo

class UserManagerCompatProxy(private val compat : IUserManagerCompat): IUserManagerCompat {

    constructor(): this(UserManagerCompatFactory.create())

    override fun getUserInfo(userId: Int, flags: Int): IUserInfo? {
        return compat.getUserInfo(userId, flags)
    }
}
