/*
 * Overrides only setMode for the 11.3 OS variant. It calls com.oplus.compat.app.a.a with the app
 * context and logs any exception. checkOp2 is inherited from the Q variant.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication

class AppOpsManagerOSCompatV113 : AppOpsManagerOSCompatVQ() {
    override fun setMode(code: Int, uid: Int, pkgName: String, mode: Int) {
        try {
            com.oplus.compat.app.a.a(OSO2OSApplication.getAppContext(), code, uid, pkgName, mode)
        } catch (e: Exception) {
            Logger.info(TAG, "setMode exception:$e")
        }
    }

    companion object {
        private const val TAG = "AppOpsManagerOSCompatV113"
    }
}
