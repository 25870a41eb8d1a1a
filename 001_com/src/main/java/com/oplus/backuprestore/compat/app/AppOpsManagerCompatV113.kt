package com.oplus.backuprestore.compat.app

import com.oplus.compat.app.AppOpsManagerNative

/**
 * AppOpsManager compat for OS 11.3, through the vendor SDK.
 */
open class AppOpsManagerCompatV113 : AppOpsManagerCompatVQ() {

    override fun setMode(uid: Int, op: Int, pkgName: String, mode: Int) {
        // The vendor call takes the op before the uid, unlike this method's uid-first order.
        AppOpsManagerNative.setMode(context, op, uid, pkgName, mode)
    }
}
