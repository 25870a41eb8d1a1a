/*
 * Implements IActivityManagerCompat by forwarding each call, with its arguments unchanged, to a
 * delegate. When no delegate is passed in, the delegate comes from createActivityManagerCompat().
 */
package com.oplus.backuprestore.compat.app

import callback.ClearUserDataCallback

/**
 * The default argument is evaluated again on each construction, so every proxy built without an
 * argument gets its own delegate.
 */
class ActivityManagerCompatProxy(
    private val delegate: IActivityManagerCompat = createActivityManagerCompat()
) : IActivityManagerCompat {

    override fun preloadApp(pkgName: String, userId: Int, resType: Int, extra: String?) {
        delegate.preloadApp(pkgName, userId, resType, extra)
    }

    override fun forceStopPackage(pkgName: String, userId: Int, reason: String?) {
        delegate.forceStopPackage(pkgName, userId, reason)
    }

    override fun clearUserData(pkgName: String, userId: Int): Boolean {
        return delegate.clearUserData(pkgName, userId)
    }

    override fun removeTask(taskId: Int): Boolean {
        return delegate.removeTask(taskId)
    }

    override fun clearUserDataAsync(
        pkgName: String,
        userId: Int,
        callback: ClearUserDataCallback?
    ) {
        delegate.clearUserDataAsync(pkgName, userId, callback)
    }
}
