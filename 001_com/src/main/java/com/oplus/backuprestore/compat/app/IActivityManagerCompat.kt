package com.oplus.backuprestore.compat.app

import callback.ClearUserDataCallback
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Activity manager calls the backup and restore jobs make on other apps: preloading, stopping,
 * clearing their data and removing tasks.
 */
interface IActivityManagerCompat : ReflectClassNameInstance {

    /**
     * [extra] may be null.
     */
    fun preloadApp(pkgName: String, userId: Int, resType: Int, extra: String?)

    fun forceStopPackage(pkgName: String, userId: Int, reason: String?)

    /**
     * Clears the app's data and waits for the result.
     */
    fun clearUserData(pkgName: String, userId: Int): Boolean

    /**
     * The result says whether the task was removed.
     */
    fun removeTask(taskId: Int): Boolean

    /**
     * Clears the app's data; [callback] is told the result.
     */
    fun clearUserDataAsync(pkgName: String, userId: Int, callback: ClearUserDataCallback?)
}
