/*
 * Implements IActivityManagerCompat on top of OplusActivityManager and ActivityManagerNative.
 * preloadApp hands the request to executeResPreload. forceStopPackage does not stop the app
 * directly; it sends a service intent to another package. clearUserData starts the clear, then
 * blocks on lock until ClearUserDataObserver reports back. clearUserDataAsync instead passes the
 * result to the caller's callback. Every failure is logged and swallowed, and methods that return
 * a Boolean give false when the call throws.
 */
package com.oplus.backuprestore.compat.app

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.OplusActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import callback.ClearUserDataCallback
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.compat.app.ActivityManagerNative
import java.lang.reflect.InvocationTargetException
import app.compat.pm.RemoveCompletedListener

/**
 * ActivityManager Compat for V113
 */
@TargetApi(Build.VERSION_CODES.R)
open class ActivityManagerCompatV113 : IActivityManagerCompat {

    companion object {
        private const val TAG = "ActivityManagerCompatV113"
        private const val ATHENA_PACKAGE = "com.oplus.athena"
        private const val ACTION_REQUEST_CLEAR_SPEC_APP =
            "oplus.intent.action.REQUEST_CLEAR_SPEC_APP"
        /**
         * Sent as the "type" extra by forceStopByAthena.
         */
        private const val TYPE_FORCE_STOP = 13
        private const val TYPE_11 = 11
        private const val TYPE_12 = 12
    }

    /**
     * Read once at construction and used only to start the service in forceStopByAthena.
     */
    private val context = SdkCompatO2OSApplication.appContext
    /**
     * Monitor shared by clearUserData, which waits on it, and the inner ClearUserDataObserver,
     * which sets its flags and calls notifyAll under it.
     */
    private val lock = Object()
    override fun preloadApp(pkgName: String, userId: Int, resType: Int, extra: String?) {
        val om = OplusActivityManager()
        try {
            LogUtils.i(TAG, "preloadApp : $pkgName")
            om.executeResPreload(pkgName, userId, resType, extra)
        } catch (e: InvocationTargetException) {
            LogUtils.w(TAG, "preloadApp InvocationTargetException:${e.targetException}")
        } catch (e: Exception) {
            LogUtils.w(TAG, "preloadApp exception:$e")
        }
    }

    /**
     * Returns as soon as the intent is handed off, so the caller gets no signal of whether the
     * package was actually stopped.
     */
    override fun forceStopPackage(pkgName: String, userId: Int, reason: String?) {
        forceStopByAthena(pkgName, userId, reason)
    }

    /**
     * Holds this instance's monitor for the whole wait, so a second clearUserData call blocks
     * until the first completes; the callback only needs lock, so it can still run.
     */
    @Synchronized
    @SuppressLint("LongLogTag")
    override fun clearUserData(pkgName: String, userId: Int): Boolean {
        var clearSucceeded = false
        try {
            val observer = ClearUserDataObserver()
            // The callback may fire before the synchronized block is entered; that is why the loop
            // below checks the flag under lock rather than waiting unconditionally.
            ActivityManagerNative.clearApplicationUserData(pkgName, false, observer, userId)
            synchronized(lock) {
                // The loop exits only after onRemoveCompleted has set completed; an interrupt is
                // logged and the wait resumes.
                while (!observer.isCompleted) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        Log.w(TAG, "InterruptedException e:$e")
                    }
                }
            }
            // Takes the success flag reported by the callback; if anything above throws, the
            // result stays false.
            clearSucceeded = observer.isSucceeded
        } catch (e: Exception) {
            LogUtils.e(TAG, "clearApplicationUserData, pkg:$pkgName, exception:$e")
        }
        return clearSucceeded
    }

    override fun removeTask(taskId: Int): Boolean {
        var mRemoveSuccess = false
        try {
            // Any exception leaves the result at false.
            mRemoveSuccess = ActivityManagerNative.removeTask(taskId)
        } catch (e: Exception) {
            LogUtils.w(TAG, "removeTask exception:$e")
        }
        return mRemoveSuccess
    }

    override fun clearUserDataAsync(pkgName: String, userId: Int, callback: ClearUserDataCallback?) {
        try {
            // Returns without waiting. A null callback drops the result, and the !! throws inside
            // the callback if the reported package name is null.
            ActivityManagerNative.clearApplicationUserData(pkgName, false, { s, b ->
                callback?.onRemoveCompleted(s!!, b)
            }, userId)
        } catch (e: Exception) {
            LogUtils.e(TAG, "clearApplicationUserData, pkg:$pkgName, exception:$e")
        }
    }

    /**
     * The reason is spliced into two extras; for example, reason "backup" gives
     * "backuprestore.backup_forceStop", and a null reason yields "backuprestore.null_forceStop".
     */
    private fun forceStopByAthena(pkgName: String, userId: Int, reason: String?) {
        try {
            val intent = Intent(ACTION_REQUEST_CLEAR_SPEC_APP).apply {
                // Setting the package makes the intent target only that package's service.
                `package` = ATHENA_PACKAGE
                putExtra("caller_package", "backuprestore" + "." + reason + "_forceStop")
                putExtra("user_id", userId)
                putExtra("p_name", pkgName)
                putExtra("type", TYPE_FORCE_STOP)
                putExtra("reason", "backuprestore" + "." + reason + "_forceStop")
            }
            context.startService(intent)
        } catch (e: Exception) {
            LogUtils.e(
                TAG,
                "forceStopPackageByAthena, pkg:$pkgName, userId:$userId, exception:$e"
            )
        }
    }

    /**
     * 加强类型，支持外部设置初始值
     */
    inner class ClearUserDataObserver : RemoveCompletedListener {
        private var completed = false
        private var succeeded = false

        /**
         * Both flags are written under lock before notifyAll, so the waiter in clearUserData sees
         * the new values once it wakes and re-checks the loop.
         */
        override fun onRemoveCompleted(packageName: String, success: Boolean) {
            synchronized(lock) {
                completed = true
                succeeded = success
                lock.notifyAll()
                LogUtils.d(
                    TAG,
                    "ClearUserDataObserver onRemoveCompleted packageName:$packageName, result:${success}"
                )
            }
        }

        /**
         * These accessors read and write the flags without taking lock; clearUserData reads
         * isCompleted only while holding lock.
         */
        var isCompleted: Boolean
            get() = completed
            set(value) {
                completed = value
            }
        var isSucceeded: Boolean
            get() = succeeded
            set(value) {
                succeeded = value
            }
    }
}
