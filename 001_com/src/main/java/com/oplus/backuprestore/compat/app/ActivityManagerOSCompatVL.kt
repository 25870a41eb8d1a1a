/*
 * Implements the activity-manager operations for older platforms by calling hidden ActivityManager
 * methods through ReflectUtils. Data clearing passes an IPackageDataObserver stub, then blocks on
 * a private lock until the stub's onRemoveCompleted marks completion. Force-stop and task removal
 * are single reflective calls. Preloading does nothing.
 */
package com.oplus.backuprestore.compat.app

import android.app.ActivityManager
import android.content.Context
import android.content.pm.IPackageDataObserver
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication

open class ActivityManagerOSCompatVL : ActivityManagerOSCompat() {
    private val context: Context = OSO2OSApplication.getAppContext()
    private var activityManager: ActivityManager =
        this.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val lock = Object()

    override fun forceStopPackage(pkgName: String, userId: Int, tag: String?) {
        // Only the package name is passed; userId and tag are not used on this path.
        ReflectionUtils.invokeMethod(
            this.activityManager,
            ActivityManager::class.java.name, "forceStopPackage",
            arrayOf<Class<*>>(String::class.java), arrayOf(pkgName)
        )
    }

    /**
     * This method is not synchronized, so concurrent callers each wait on the shared lock with
     * their own observer. notifyAll wakes all of them, and each rechecks its own flag before
     * leaving the loop.
     */
    override fun clearApplicationUserData(pkgName: String, userId: Int): Boolean {
        val obstacle: ClearUserDataObserver = ClearUserDataObserver()
        ReflectionUtils.invokeMethod(
            this.activityManager,
            ActivityManager::class.java.name,
            "clearApplicationUserData",
            arrayOf(String::class.java, IPackageDataObserver::class.java),
            arrayOf(pkgName, obstacle)
        )
        synchronized(lock) {
            while (!obstacle.isCompleted) {
                try {
                    Logger.info(TAG, "wait lock here  -- clearApplicationUserDataAsync ")
                    lock.wait()
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "clearApplicationUserDataAsync exception:${e.message}")
                }
            }
        }
        Logger.info(TAG, "clearApplicationUserDataAsync complete")
        return obstacle.isCompleted
    }

    override fun removeTask(taskId: Int): Boolean {
        // A null or non-Boolean reflective result becomes false.
        return (ReflectionUtils.invokeMethod(
            this.activityManager,
            ActivityManager::class.java.name, "removeTask",
            arrayOf<Class<*>>(Int::class.java), arrayOf(taskId)
        ) as? Boolean) ?: false
    }

    /**
     * Left empty, so neither this variant nor the Q subclass preloads anything.
     */
    override fun preloadApp(pkgName: String, userId: Int, type: Int, extra: String?) {
    }

    private inner class ClearUserDataObserver : IPackageDataObserver.Stub() {
        private var completed = false
        val isCompleted: Boolean
            get() = this.completed

        override fun onRemoveCompleted(packageName: String, succeeded: Boolean) {
            // Sets completed under the lock and wakes every waiter. The succeeded argument is only
            // logged here.
            synchronized(lock) {
                completed = true
                lock.notifyAll()
                Logger.d(
                    TAG,
                    "ClearUserDataObserver onRemoveCompleted packageName =" + packageName
                            + ",succeeded =" + succeeded
                )
            }
        }
    }

    companion object {
        private const val TAG = "ActivityManagerOSCompatVL"
    }
}
