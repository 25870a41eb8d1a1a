/*
 * Selects an app-ops implementation on first use and caches it: the 11.3 variant first, then the Q
 * variant on Q and later, then the base variant. Calls are forwarded to the chosen implementation.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

open class AppOpsManagerOSCompat : AppOpsManagerCompat() {

    @Volatile
    private var delegate: AppOpsManagerOSCompat? = null

    private fun resolveDelegate(): AppOpsManagerOSCompat? {
        if (this.delegate == null) {
            this.delegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                AppOpsManagerOSCompatV113()
            } else if (AppUtil.isAtLeastQ()) {
                AppOpsManagerOSCompatVQ()
            } else {
                AppOpsManagerOSCompatVL()
            }
        }
        return this.delegate
    }

    override fun setMode(code: Int, uid: Int, pkgName: String, mode: Int) {
        // On devices that DeviceUtilCompat flags as limited, setMode is skipped entirely.
        if (!DeviceUtilCompat.instance.isLimitedDevice) {
            this.resolveDelegate()?.setMode(code, uid, pkgName, mode)
        }
    }

    override fun checkOp2(op: String, uid: Int, pkgName: String): Int {
        // Unlike setMode, this call uses a non-null assertion, so a null delegate throws instead
        // of returning a default.
        return resolveDelegate()!!.checkOp2(op, uid, pkgName)
    }
}
