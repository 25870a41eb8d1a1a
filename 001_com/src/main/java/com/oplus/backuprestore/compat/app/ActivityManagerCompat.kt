/*
 * Gives callers one shared IActivityManagerCompat that passes every call unchanged to a proxy. The
 * proxy is built by reflection from a fixed class name inside Holder. Holder builds the proxy and
 * the wrapping instance once, on its first use, and getInstance always returns that same instance.
 * The string constants are not read by any code in this file.
 */
package com.oplus.backuprestore.compat.app

import callback.ClearUserDataCallback
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ActivityManagerCompat(private val proxy: IActivityManagerCompat) :
    IActivityManagerCompat {

    companion object {
        const val RESTORE = "restore"
        const val BACKUP = "backup"
        const val PC_BACKUP = "pc_backup"
        const val RELEASE_RESOURCE = "release_resource"

        @JvmStatic
        fun getInstance(): ActivityManagerCompat {
            return Holder.getInstance()
        }
    }
    object Holder {
        /**
         * Casting to the non-null interface type throws if newInstance returns null or an object
         * that does not implement IActivityManagerCompat, so a failure surfaces on the first
         * getInstance call.
         */
        val proxy = ReflectClassNameInstance.newInstance(
            "com.oplus.backuprestore.compat.app.ActivityManagerCompatProxy"
        ) as IActivityManagerCompat
        /**
         * Built together with proxy when Holder is first touched, so every getInstance caller
         * shares this one wrapper.
         */
        private val instance = ActivityManagerCompat(proxy)
        fun getInstance() = instance

    }

    override fun preloadApp(pkgName: String, userId: Int, resType: Int, extra: String?) {
        proxy.preloadApp(pkgName, userId, resType, extra)
    }

    override fun forceStopPackage(pkgName: String, userId: Int, reason: String?) {
        proxy.forceStopPackage(pkgName, userId, reason)
    }

    override fun clearUserData(pkgName: String, userId: Int): Boolean {
        return proxy.clearUserData(pkgName, userId)
    }

    override fun removeTask(taskId: Int): Boolean {
        return proxy.removeTask(taskId)
    }

    override fun clearUserDataAsync(pkgName: String, userId: Int, callback: ClearUserDataCallback?) {
        proxy.clearUserDataAsync(pkgName, userId, callback)
    }
}
