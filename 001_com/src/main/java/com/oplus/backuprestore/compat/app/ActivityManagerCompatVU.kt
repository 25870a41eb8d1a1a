/*
 * Extends the V113 implementation but replaces clearUserData and clearUserDataAsync with versions
 * built on the com.oplusx.sysapi ActivityManagerNative. Both wrap their work in runCatching, so
 * any throwable is logged and clearUserData yields false. This clearUserData is not @Synchronized,
 * so concurrent callers each wait on lock3 with their own observer. notifyAll wakes all of them,
 * and each re-checks only its own flag.
 */
package com.oplus.backuprestore.compat.app

import callback.ClearUserDataCallback
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplusx.sysapi.app.ActivityManagerNative
import app.compat.pm.RemoveCompletedListener

/**
 * ActivityManager Compat for VU
 */
class ActivityManagerCompatVU : ActivityManagerCompatV113() {

    /**
     * Separate from the parent's private lock, which this class cannot reach; only this class's
     * own ClearUserDataObserver notifies on it.
     */
    private val lock3 = Object()

    companion object {
        private const val TAG5 = "ActivityManagerCompatVU"
    }


    @Suppress("DEPRECATION")
    override fun clearUserData(pkgName: String, userId: Int): Boolean {
        return runCatching {
            val observer = ClearUserDataObserver()
            ActivityManagerNative.clearApplicationUserData(pkgName, false, observer, userId)
            synchronized(lock3) {
                while (!observer.isCompleted) {
                    // Unlike the parent, an InterruptedException here is not caught in the loop,
                    // so an interrupt ends the wait and runCatching returns false.
                    lock3.wait()
                }
            }
            observer.isSucceeded
        }.onFailure { e ->
            LogUtils.i(TAG5, "clearApplicationUserDataAsync ${e.message}")
        }.getOrDefault(false)
    }

    @Suppress("DEPRECATION")
    override fun clearUserDataAsync(
        pkgName: String,
        userId: Int,
        callback: ClearUserDataCallback?
    ) {
        runCatching {
            // The !! throws inside the callback if the reported package name is null; a null
            // callback drops the result.
            ActivityManagerNative.clearApplicationUserData(pkgName, false, { s, b ->
                callback?.onRemoveCompleted(s!!, b)
            }, userId)
        }.onFailure { e ->
            LogUtils.e(TAG5, "clearApplicationUserData ${e.message}")
        }
    }


    inner class ClearUserDataObserver : RemoveCompletedListener {
        private var completed = false
        private var succeeded = false

        /**
         * Sets both flags and calls notifyAll under lock3, pairing with the wait loop in this
         * class's clearUserData.
         */
        override fun onRemoveCompleted(packageName: String, success: Boolean) {
            synchronized(lock3) {
                completed = true
                succeeded = success
                lock3.notifyAll()
                LogUtils.d(
                    TAG5,
                    "ClearUserDataObserver onRemoveCompleted packageName:$packageName, result:${success}"
                )
            }
        }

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
