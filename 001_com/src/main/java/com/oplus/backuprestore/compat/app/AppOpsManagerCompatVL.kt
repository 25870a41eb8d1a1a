/*
 * Sets an app op's mode through the platform's AppOpsManager, and only when isDefaultOpen is true;
 * subclasses replace how the mode is set by overriding setMode.
 */
package com.oplus.backuprestore.compat.app

import android.app.AppOpsManager
import android.content.Context
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

/**
 * AppOpsManager compat through the platform's AppOpsManager.
 */
open class AppOpsManagerCompatVL : IAppOpsManagerCompat {

    /**
     * Read on first use, not when the object is built.
     */
    protected val context: Context by lazy { SdkCompatO2OSApplication.appContext }

    override fun setAppOpsMode(isDefaultOpen: Boolean, uid: Int, op: Int, pkgName: String, mode: Int) {
        if (isDefaultOpen) {
            setMode(uid, op, pkgName, mode)
        }
    }

    protected open fun setMode(uid: Int, op: Int, pkgName: String, mode: Int) {
        context.getSystemService(AppOpsManager::class.java).setMode(op, uid, pkgName, mode)
    }
}
