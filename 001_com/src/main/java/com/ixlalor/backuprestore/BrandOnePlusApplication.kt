/*
 * On creation, stores the context in the companion's appContext for static access. It then sets
 * the app op mode for reading and writing SMS to allowed for this app's own uid and package.
 */
package com.ixlalor.backuprestore

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import com.oplus.backuprestore.common.base.IApplication
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat

class BrandOnePlusApplication: IApplication {
    override fun onCreate(context: Context) {
        appContext = context
        Logger.d(TAG, "onCreate:${context}")
        openSmsPermissions(context)
    }
    private fun openSmsPermissions(context: Context) {
        val pkg = context.packageName
        val uid = Process.myUid()
        AppOpsManagerCompat.Companion.getInstance().setMode(OP_WRITE_SMS, uid, pkg, AppOpsManager.MODE_ALLOWED)
        AppOpsManagerCompat.Companion.getInstance().setMode(OP_READ_SMS, uid, pkg, AppOpsManager.MODE_ALLOWED)
    }

    companion object{
        private const val OP_WRITE_SMS = 15
        private const val OP_READ_SMS = 14
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context
        private const val TAG = "BrandOnePlusApplication"
    }
}
