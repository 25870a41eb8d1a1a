/*
 * Base app-ops implementation. It sets modes through a reflective AppOpsManager.setMode call and
 * checks ops with checkOp. A failure becomes a log line, or MODE_IGNORED for checks.
 */
package com.oplus.backuprestore.compat.app

import android.app.AppOpsManager
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication

open class AppOpsManagerOSCompatVL : AppOpsManagerOSCompat() {
    /**
     * Created lazily on first access and shared with the subclasses, which use it for their own
     * checks.
     */
    protected val appOpsManager: AppOpsManager by lazy {
        OSO2OSApplication.getAppContext().getSystemService("appops") as AppOpsManager
    }

    override fun setMode(code: Int, uid: Int, pkgName: String, mode: Int) {
        try {
            // The parameter classes are the primitive Int types, so the lookup matches a
            // setMode(int, int, String, int) signature.
            ReflectionUtils.invokeMethod(
                this.appOpsManager, AppOpsManager::class.java.getName(),
                "setMode",
                arrayOf(
                    Int::class.java, Int::class.java,
                    String::class.java, Int::class.java
                ),
                arrayOf(code, uid, pkgName, mode)
            )
        } catch (e: Exception) {
            Logger.w(TAG, "setMode exception:$e")
        }
    }

    override fun checkOp2(op: String, uid: Int, pkgName: String): Int {
        try {
            return this.appOpsManager.checkOp(op, uid, pkgName)
        } catch (e: Exception) {
            Logger.w(TAG, "checkOp exception:$e")
            // Any exception maps to MODE_IGNORED, not just a security exception. A caller
            // therefore cannot tell an ignored op from a failed check.
            return AppOpsManager.MODE_IGNORED
        }
    }

    companion object {
        private const val TAG = "AppOpsManagerOSCompatVL"
    }
}
