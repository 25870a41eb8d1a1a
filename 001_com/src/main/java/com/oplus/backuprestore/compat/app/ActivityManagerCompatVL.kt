/*
 * Implements IActivityManagerCompat over android.app.ActivityManager, calling methods such as
 * forceStopPackage and clearApplicationUserData by reflection through ReflectUtils. None of these
 * calls pass userId. preloadApp does nothing. clearUserData blocks on lock until its
 * IPackageDataObserver stub is called. clearUserDataAsync wraps the caller's callback in
 * ClearUserDataForwarder and returns at once. getActivityManager and setActivityManager expose the
 * manager to subclasses and callers.
 */
package com.oplus.backuprestore.compat.app

import android.app.ActivityManager
import android.content.pm.IPackageDataObserver
import callback.ClearUserDataCallback
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

/**
 * ActivityManager Compat for VL
 */
open class ActivityManagerCompatVL : IActivityManagerCompat {

    companion object {
        private const val TAG = "ActivityManagerCompatVL"
    }

    private val lock = Object()
    /**
     * A var so setActivityManager can swap it; every reflective call reads the current value.
     */
    private var activityManager: ActivityManager

    init {
        val context = SdkCompatO2OSApplication.appContext
        // "activity" is the value of Context.ACTIVITY_SERVICE; the cast throws if the service
        // lookup returns null.
        activityManager = context.getSystemService("activity") as ActivityManager
    }

    override fun preloadApp(pkgName: String, userId: Int, resType: Int, extra: String?) {
    }

    override fun forceStopPackage(pkgName: String, userId: Int, reason: String?) {
        // Only the package name is passed, so this applies to whichever user the reflected method
        // defaults to.
        ReflectUtils.invokeMethod(activityManager, "android.app.ActivityManager", "forceStopPackage", arrayOf(String::class.java), arrayOf(pkgName))
    }

    override fun clearUserData(pkgName: String, userId: Int): Boolean {
        val observer = ClearUserDataObserver()
        ReflectUtils.invokeMethod(activityManager, "android.app.ActivityManager", "clearApplicationUserData",
            arrayOf(String::class.java, IPackageDataObserver::class.java), arrayOf(pkgName,observer))
        // The loop tolerates a callback that arrives before this block is entered, because the
        // flag is checked under lock before any wait.
        synchronized(lock) {
            while (!observer.isCompleted) {
                try {
                    LogUtils.d(TAG, "wait lock here  -- clearApplicationUserDataAsync ")
                    lock.wait()
                } catch (e: InterruptedException) {
                    LogUtils.w(TAG, "clearApplicationUserDataAsync exception:" + e.message)
                }
            }
        }
        LogUtils.d(TAG, "clearApplicationUserDataAsync complete")
        // Once the loop exits, isCompleted is always true, so this returns true on every normal
        // exit; the callback's succeeded value is only logged.
        return observer.isCompleted
    }

    override fun removeTask(taskId: Int): Boolean {
        // The as? cast turns a null or non-Boolean reflection result into null, which becomes
        // false.
        var res = ReflectUtils.invokeMethod(activityManager, "android.app.ActivityManager", "removeTask",
            arrayOf(Int::class.java), arrayOf(taskId)) as? Boolean
        return res ?: false
    }

    fun getActivityManager(): ActivityManager {
        return activityManager
    }

    override fun clearUserDataAsync(pkgName: String, userId: Int, callback: ClearUserDataCallback?) {
        // The forwarder relays the binder callback to the caller's callback; this method does not
        // wait for it.
        val c = ClearUserDataForwarder(callback)
        ReflectUtils.invokeMethod(activityManager, "android.app.ActivityManager", "clearApplicationUserData",
            arrayOf(String::class.java, IPackageDataObserver::class.java), arrayOf(pkgName, c))
    }


    fun setActivityManager(activityManager: ActivityManager) {
        this.activityManager = activityManager
    }

    /**
     * Extends the binder stub so it can be passed where IPackageDataObserver is expected.
     */
    inner class ClearUserDataObserver : IPackageDataObserver.Stub() {
        private var completed = false

        /**
         * Records only completion; the succeeded argument is logged but not stored.
         */
        override fun onRemoveCompleted(packageName: String, succeeded: Boolean) {
            synchronized(lock) {
                completed = true
                lock.notifyAll()
                LogUtils.d(
                    TAG,
                    "ClearUserDataObserver onRemoveCompleted packageName =$packageName,succeeded =$succeeded"
                )
            }
        }

        var isCompleted: Boolean
            get() = completed
            set(value) {
                completed = value
            }
    }
}
