/*
 * On application start, stores the context in a static lateinit field. When the OS version code is
 * below 37, it also sets two app-op codes to mode 0 for this app's own uid and package. The cutoff
 * of 37 matches the one in OSCompatBaseProxy.grantAppOpsPermissions, which sets four other codes.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import android.os.Process
import com.oplus.backuprestore.common.base.IApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

class OSCompatH2O2Application : IApplication {

    override fun onCreate(context: Context) {
        appContext = context
        LogUtils.d(TAG, "onCreate:$context")
        if (OSVersionCompat.getInstance().getOsVersionCode() < 37) {
            openSmsPermissions(context)
        }
    }

    /**
     * Applies both op codes to Process.myUid and the context's package name. It is called only
     * from onCreate, after appContext has been assigned.
     */
    private fun openSmsPermissions(context: Context) {
        LogUtils.d(TAG, "openSmsPermissions")
        val packageName: String = context.packageName
        val myUid = Process.myUid()
        AppOpsManagerCompat.getInstance().setMode(APP_OP_CODE_15, myUid, packageName, 0)
        AppOpsManagerCompat.getInstance().setMode(APP_OP_CODE_14, myUid, packageName, 0)
    }

    companion object {
        const val TAG = "OSCompatH2O2Application"
        lateinit var appContext: Context
        private const val APP_OP_CODE_15 = 15
        private const val APP_OP_CODE_14 = 14
    }
}
