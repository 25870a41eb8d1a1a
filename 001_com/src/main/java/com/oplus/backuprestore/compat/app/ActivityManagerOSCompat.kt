/*
 * Picks an activity-manager implementation on first use and caches it: the 11.3 variant when
 * isOsVersion11_3 is true, else the Q variant on Q and later, else the base variant. Each public
 * method resolves that delegate and forwards to it; with no delegate, the Boolean calls return
 * false and the others do nothing.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.os.OSVersionCompat

open class ActivityManagerOSCompat : ActivityManagerCompat() {

    @Volatile
    private var delegate: ActivityManagerOSCompat? = null

    /**
     * The choice is stored in a volatile field. Two threads racing on the first call may each
     * build an instance, and the last write is the one kept.
     */
    private fun resolveDelegate(): ActivityManagerOSCompat? {
        if (this.delegate == null) {
            this.delegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                ActivityManagerOSCompatV113()
            } else if (AppUtil.isAtLeastQ()) {
                ActivityManagerOSCompatVQ()
            } else {
                ActivityManagerOSCompatVL()
            }
        }
        return this.delegate
    }

    override fun forceStopPackage(pkgName: String, userId: Int, tag: String?) {
        this.resolveDelegate()?.forceStopPackage(pkgName, userId, tag)
    }

    override fun clearApplicationUserData(pkgName: String, userId: Int): Boolean =
        this.resolveDelegate()?.clearApplicationUserData(pkgName, userId) ?: false

    override fun removeTask(taskId: Int): Boolean =
        this.resolveDelegate()?.removeTask(taskId) ?: false

    override fun preloadApp(pkgName: String, userId: Int, type: Int, extra: String?) {
        this.resolveDelegate()?.preloadApp(pkgName, userId, type, extra)
    }
}
