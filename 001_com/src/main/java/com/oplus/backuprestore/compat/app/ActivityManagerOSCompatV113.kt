/*
 * Implements the activity-manager operations for the 11.3 OS variant. Force-stop is sent as an
 * intent to a separate system service. Data clearing calls ActivityManagerNative.a with an
 * observer and then blocks on the shared lock until that observer's callback marks completion.
 * Every operation catches exceptions and logs them, so a failure shows only as a false result or a
 * log line.
 */
package com.oplus.backuprestore.compat.app

import android.app.OplusActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.compat.a.a.a
import java.lang.reflect.InvocationTargetException

class ActivityManagerOSCompatV113 : ActivityManagerOSCompat() {
    /**
     * This monitor is shared: clearApplicationUserData waits on it and ClearUserDataObserver
     * notifies it.
     */
    private val lock = Object()
    private val context: Context = OSO2OSApplication.getAppContext()

    override fun forceStopPackage(pkgName: String, userId: Int, tag: String?) {
        forceStopPackageByAthena(pkgName, userId, tag)
    }

    /**
     * The method is synchronized on the instance, so only one clear request waits at a time. The
     * calling thread stays blocked until the callback arrives, with no timeout; an interruption is
     * logged and the wait resumes.
     */
    @Synchronized
    override fun clearApplicationUserData(pkgName: String, userId: Int): Boolean {
        return try {
            val obstacle = ClearUserDataObserver()
            ActivityManagerNative.a(pkgName, false, obstacle, userId)
            // Block until the observer reports that the data removal has finished
            synchronized(lock) {
                while (!obstacle.isCompleted) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        Log.w(TAG, "InterruptedException e:$e")
                    }
                }
            }
            // Returns the outcome passed to the observer callback, not just the fact that the
            // callback arrived.
            obstacle.isSucceeded
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "clearApplicationUserData, pkg:$pkgName, exception:$e"
            )
            false
        }
    }

    override fun removeTask(taskId: Int): Boolean {
        return try {
            ActivityManagerNative.a(taskId)
        } catch (e: Exception) {
            Logger.w(TAG, "removeTask exception:$e")
            false
        }
    }

    override fun preloadApp(pkgName: String, userId: Int, type: Int, extra: String?) {
        // A new manager is built on every call. An InvocationTargetException is logged with its
        // underlying target exception rather than the wrapper.
        val activityManager = OplusActivityManager()
        try {
            Logger.info(TAG, "preloadApp : $pkgName")
            activityManager.executeResPreload(pkgName, userId, type, extra)
        } catch (e: InvocationTargetException) {
            Logger.w(TAG, "preloadApp InvocationTargetException:" + e.targetException)
        } catch (e: Exception) {
            Logger.w(TAG, "preloadApp exception:$e")
        }
    }

    private fun forceStopPackageByAthena(pkgName: String, userId: Int, tag: String?) {
        try {
            val intent = Intent("oplus.intent.action.REQUEST_CLEAR_SPEC_APP").apply {
                `package` = "com.oplus.athena"
                // caller_package and reason both become the app's package name, a dot, the tag,
                // then _forceStop. For tag "backup" this gives "<package>.backup_forceStop". A
                // null tag appears as the text null.
                putExtra("caller_package", context.packageName + "." + tag + "_forceStop")
                putExtra("user_id", userId)
                putExtra("p_name", pkgName)
                putExtra("type", 13)
                putExtra("reason", context.packageName + "." + tag + "_forceStop")
            }
            context.startService(intent)
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "forceStopPackageByAthena, pkg:$pkgName, userId:$userId, exception:$e"
            )
        }
    }

    /**
     * This is an inner class, so its callback locks the same monitor that the waiting thread holds
     * while it checks isCompleted.
     */
    inner class ClearUserDataObserver : a {
        private var completed = false
        private var succeeded = false
        val isCompleted: Boolean
            get() = this.completed

        val isSucceeded: Boolean
            get() = this.succeeded

        override fun a(packageName: String, succeeded: Boolean) {
            synchronized(lock) {
                // Both flags are written under the lock before notifyAll, so the woken waiter
                // reads a consistent pair.
                completed = true
                this.succeeded = succeeded
                lock.notifyAll()
                Logger.d(
                    TAG,
                    "ClearUserDataObserver onRemoveCompleted packageName:${packageName}, result:${succeeded}"
                )
            }
        }
    }

    companion object {
        private const val TAG = "ActivityManagerOSCompatV113"
    }
}
