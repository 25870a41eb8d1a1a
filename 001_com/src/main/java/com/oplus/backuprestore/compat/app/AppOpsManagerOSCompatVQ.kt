/*
 * Replaces the check with unsafeCheckOp for Q and later. Only SecurityException is caught and
 * mapped to MODE_IGNORED; other exceptions reach the caller.
 */
package com.oplus.backuprestore.compat.app

import android.app.AppOpsManager
import com.oplus.backuprestore.common.utils.Logger

open class AppOpsManagerOSCompatVQ : AppOpsManagerOSCompatVL() {
    override fun checkOp2(op: String, uid: Int, pkgName: String): Int {
        return try {
            this.appOpsManager.unsafeCheckOp(op, uid, pkgName)
        } catch (e: SecurityException) {
            Logger.w(TAG, "checkOp exception:$e")
            AppOpsManager.MODE_IGNORED
        }
    }

    companion object {
        private const val TAG = "AppOpsManagerOSCompatVQ"
    }
}
