/*
 * Performs the same blocking uninstall as the parent, but routes it through OplusPackageManager.
 * Its own observer signals the parent's shared lock, taken from getLock. Because one lock serves
 * all calls, a notifyAll from any observer wakes every waiting uninstall.
 */
package com.oplus.backuprestore.compat.apkinstall

import android.content.Context
import android.content.pm.OplusPackageManager
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.content.pm.IPackageDeleteObserver

class ApkInstallerCompatVV(context: Context) : ApkInstallerCompatVU(context) {
    private val mOPackageManager: OplusPackageManager = OplusPackageManager(context)

    override fun uninstallPackage(pkgName: String): Boolean {
        val observer = PackageDeleteObserver()
        try {
            mOPackageManager.deletePackage(pkgName, observer, 0)
            synchronized(getLock()) {
                // A wakeup caused by another package's observer leaves this loop waiting again,
                // since only this observer's finish flag is checked.
                while (!observer.finish) {
                    LogUtils.v(TAG4, "wait for uninstall")
                    (getLock() as Object).wait()
                }
            }
        } catch (e: Throwable) {
            LogUtils.i(TAG4, "uninstallPackage e:$e")
        }
        // If an exception is thrown, result stays at -1 and false is returned.
        return observer.result == PackageManager.DELETE_SUCCEEDED
    }

    @Keep
    inner class PackageDeleteObserver : IPackageDeleteObserver {
        var result = -1
        var finish = false
        override fun packageDeleted(pkgName: String?, retureCode: Int) {
            synchronized(getLock()) {
                finish = true
                result = retureCode
                (getLock() as Object).notifyAll()
            }
        }
    }

    companion object {
        const val TAG4 = "ApkInstallerCompatVV"
    }
}
