/*
 * Uninstalls a package synchronously through the wrapper PackageManager. deletePackage is called
 * with a DeleteObserver, and the calling thread waits on mLock until the observer's callback marks
 * it finished. Only a return code of DELETE_SUCCEEDED counts as success. getLock exposes the same
 * monitor so that observers in subclasses can signal it.
 */
package com.oplus.backuprestore.compat.apkinstall

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.content.pm.IPackageDeleteObserver

open class ApkInstallerCompatVU(context: Context) : ApkInstallerCompatVT(context) {
    private val mLock: Any = Any()
    private val mPackageManager = context.packageManager

    override fun uninstallPackage(pkgName: String): Boolean {
        val observer = DeleteObserver()
        try {
            val wrapper = com.oplus.wrapper.content.pm.PackageManager(mPackageManager)
            wrapper.deletePackage(pkgName, observer, 0)
            synchronized(mLock) {
                // The loop re-checks the flag after each wakeup. Because isFinished is set under
                // the same lock, a callback that arrives before wait is entered is still seen.
                while (!observer.isFinished) {
                    LogUtils.v(TAG3, "wait for uninstall")
                    (mLock as Object).wait()
                }
            }
        } catch (e: Throwable) {
            LogUtils.i(TAG3, "uninstallPackage e:$e")
        }
        // If deletePackage throws, result stays at -1 and false is returned.
        return observer.result == PackageManager.DELETE_SUCCEEDED
    }

    fun getLock(): Any {
        return mLock
    }

    inner class DeleteObserver : IPackageDeleteObserver {
        var result = -1
        var isFinished = false

        override fun packageDeleted(pkgName: String?, retureCode: Int) {
            synchronized(getLock()) {
                isFinished = true
                result = retureCode
                (getLock() as Object).notifyAll()
            }
        }
    }

    companion object {
        const val TAG3 = "ApkInstallerCompatVU"
    }
}
